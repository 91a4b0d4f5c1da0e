/*
 * Combines a game ID and a version ID into one non-negative int: gameId 0x12345 with version 3
 * gives 0x32345.
 */
package cn.dorvevia.station.game.utils;

public class CalculateDownloadId {

	private static final String TAG = "CalculateDownloadId";
    private static final boolean DBG = true;
    
	// 低16位为游戏ID，高位为版本号的低15位
	public static int getNewId(int gameId, int versionId) {
		return (0xffff & gameId) | ((versionId & 0x7fff) << 16);
	}
}
