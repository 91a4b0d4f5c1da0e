/*
 * Each subclass acts in execute, given the input device id and the game package name.
 */
package cn.dorvevia.station.game.command;

/**
 * 按键映射xml中的一条命令,由GameMappingService按顺序执行
 */
public abstract class SuperCommand {

	public abstract void execute(int device_id, String packageName);
}
