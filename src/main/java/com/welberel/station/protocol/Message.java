package com.welberel.station.protocol;

import cn.dorvevia.station.game.utils.LOG;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 手机与电视之间的控制消息.
 * 
 * 手机发来的每个数据包(连接层按 [int 长度][数据] 分帧后)是一条 CommandCommon:
 * 四个大端 int, 依次为 Type, Arguments1, Arguments2, ExArguments1, 共 16 字节.
 * Type: 0 按键抬起 / 1 按键按下 (Arguments1 为 1 或 2 时为鼠标点击), 2 3 鼠标移动 (x=Arguments1, y=Arguments2),
 * 4 5 6 多点触摸 按下/抬起/移动 (Arguments1 点数, x=Arguments2, y=ExArguments1), 106 手机退出.
 */
public abstract class Message {
	private static final String TAG = "Message";

	public static class CommandCommon extends Message {
		public int Type;
		public int Arguments1;
		public int Arguments2;
		public int ExArguments1;

		@Override
		public String toString() {
			return "CommandCommon[Type=" + Type + ", Arguments1=" + Arguments1 + ", Arguments2=" + Arguments2
					+ ", ExArguments1=" + ExArguments1 + "]";
		}
	}

	/** 解析一个数据包; 不足 16 字节时抛出 EOFException */
	public static Message parseMessage(byte[] data, boolean debug) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		CommandCommon command = new CommandCommon();
		command.Type = in.readInt();
		command.Arguments1 = in.readInt();
		command.Arguments2 = in.readInt();
		command.ExArguments1 = in.readInt();
		LOG.d(debug, TAG, "parseMessage: " + command);
		return command;
	}
}
