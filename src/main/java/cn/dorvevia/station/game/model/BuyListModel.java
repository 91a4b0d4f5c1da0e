/*
 * Static data access for the "buylist" table of purchased games, built on BuyListDBControl.
 * Writers copy gameid, buytime, name and resolution1 from a BuyListBean into ContentValues.
 * Readers run a select and cast each returned object to BuyListBean. Rows are addressed either by
 * their own _id or by gameid, and both must be at least 1. Each method creates its own
 * BuyListDBControl from the given Context, so calls share no state here. GameListModel reads the
 * whole table through getBuyGameList.
 */
package cn.dorvevia.station.game.model;

import android.content.ContentValues;
import android.content.Context;

import cn.dorvevia.station.game.bean.BuyListBean;
import cn.dorvevia.station.game.db.BuyListDBControl;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class BuyListModel {
    /**
     * TAG and DBG are passed to LOG.e only when building a batch insert throws.
     */
    private final static String TAG = "ZQ_17StationGame_BuyListModel";
    private static final boolean DBG = true;

    /**
     * 插入单个购买游戏
     */
    public static long insertSingleBuyGame(BuyListBean buyGame, Context context) {

        long i = 0;
        // A null bean or a gameid below 1 returns 0 without touching the database. Otherwise the
        // method returns whatever the insert call returns.
        if (buyGame == null || buyGame.getGameid() < 1) {
            return i;
        }
        BuyListDBControl bldbc = new BuyListDBControl(context);
        ContentValues cv = new ContentValues();
        cv.put("gameid", buyGame.getGameid());
        cv.put("buytime", buyGame.getBuytime());
        cv.put("name", buyGame.getName());
        cv.put("resolution1", buyGame.getResolution1());
        return bldbc.insert("buylist", cv);
    }

    /**
     * 插入多个数据
     */
    public static boolean insertMultBuyGames(List<BuyListBean> buyGames, Context context) {

        if (buyGames == null || buyGames.size() < 1) {
            return false;
        }
        BuyListDBControl bldbc = new BuyListDBControl(context);
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        BuyListBean buyGame;
        // The try covers only building the batch. A null element makes getGameid throw, and the
        // exception is logged and turned into false, with nothing inserted.
        try {
            for (int i = 0; i < buyGames.size(); i++) {
                ContentValues cv = new ContentValues();
                buyGame = buyGames.get(i);
                // Entries are validated as the batch is built, before multiInsert runs. One gameid
                // of 0 anywhere in the list therefore cancels the whole batch.
                if (buyGame.getGameid() < 1) {
                    return false;
                }
                cv.put("gameid", buyGame.getGameid());
                cv.put("buytime", buyGame.getBuytime());
                cv.put("name", buyGame.getName());
                cv.put("resolution1", buyGame.getResolution1());
                cvList.add(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(DBG, TAG, "" + e);
            return false;
        }
        // The full batch is handed over in a single multiInsert call, and its boolean is returned
        // unchanged.
        return bldbc.multiInsert("buylist", cvList);
    }

    /**
     * 更新购买列表
     */
    public static int updateBuyListByID(int id, BuyListBean buyGame, Context context) {

        if (id < 1 || buyGame == null || buyGame.getGameid() < 1) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("gameid", buyGame.getGameid());
        cv.put("buytime", buyGame.getBuytime());
        cv.put("name", buyGame.getName());
        cv.put("resolution1", buyGame.getResolution1());
        BuyListDBControl bldbc = new BuyListDBControl(context);
        // The row is chosen by its _id, while the gameid written comes from the bean. The same
        // purchase row can therefore be pointed at a different game.
        return bldbc.update("buylist", "_id = " + id, cv);
    }

    /**
     * 删除单条购买信息
     */
    public static int deleteBuyListByID(int id, Context context) {

        int i = 0;

        if (id < 1) {
            return i;
        }

        BuyListDBControl bldbc = new BuyListDBControl(context);

        // Returns the count reported by delete. Ids below 1 return 0 with no database call.
        return bldbc.delete("buylist", "_id = " + id);
    }

    /**
     * 根据gameid删除购买数据
     */
    public static int deleteBuyListByGameID(int gameID, Context context) {
        if (gameID < 1) {
            return 0;
        }
        BuyListDBControl bldbc = new BuyListDBControl(context);
        // Removes every purchase row for that game, not just one.
        return bldbc.delete("buylist", "gameid = " + gameID);
    }

    /**
     * 通过gameid查询游戏
     */
    public static List<BuyListBean> getBuyGameListByGameID(int gameID, Context context) {
        // Returns null, not an empty list, when the gameid is invalid or no rows match, so callers
        // must check for null.
        List<BuyListBean> bgList = null;
        if (gameID < 1) {
            return bgList;
        }
        BuyListDBControl bldbc = new BuyListDBControl(context);
        List<Object> objList = bldbc.query("buylist", "select * from buylist where gameid = " + gameID);
        if (objList != null && objList.size() >= 1) {
            bgList = new ArrayList<BuyListBean>();
            BuyListBean buyGame;
            for (int i = 0; i < objList.size(); i++) {
                buyGame = (BuyListBean) objList.get(i);
                bgList.add(buyGame);
            }
        }
        return bgList;
    }

    /**
     * 获取所有购买列表内容
     */
    public static List<BuyListBean> getBuyGameList(Context context) {
        // Only a null Context returns null before querying. An empty table also ends as null,
        // because the list is created only when rows come back.
        List<BuyListBean> bgList = null;

        if (context == null) {
            return bgList;
        }
        BuyListDBControl bldbc = new BuyListDBControl(context);
        List<Object> objList = bldbc.query("buylist", "select * from buylist");
        if (objList != null && objList.size() >= 1) {
            bgList = new ArrayList<BuyListBean>();
            BuyListBean buyGame;
            for (int i = 0; i < objList.size(); i++) {
                buyGame = (BuyListBean) objList.get(i);
                bgList.add(buyGame);
            }
        }
        return bgList;
    }

    /**
     * 通过id查询数据
     */
    public static List<BuyListBean> getBuyGameListByID(int id, Context context) {
        List<BuyListBean> bgList = null;
        if (id < 1) {
            return bgList;
        }
        BuyListDBControl bldbc = new BuyListDBControl(context);
        // Even a lookup by _id is returned wrapped in a list, and it is null when nothing matches.
        List<Object> objList = bldbc.query("buylist", "select * from buylist where _id = "
                + id);
        if (objList != null && objList.size() >= 1) {
            bgList = new ArrayList<BuyListBean>();
            BuyListBean buyGame;
            for (int i = 0; i < objList.size(); i++) {
                buyGame = (BuyListBean) objList.get(i);
                bgList.add(buyGame);
            }
        }
        return bgList;
    }

    /**
     * 清空数据
     */
    public static boolean cleanTable(Context context) {
        BuyListDBControl bldbc = new BuyListDBControl(context);
        bldbc.doSql("delete from 'buylist'");
        /**
         * 重置buylist表id的起始值
         */
        bldbc.doSql("update sqlite_sequence set seq = 0 where name='buylist'");
        // Success is judged by reading the table back after the delete and the sequence reset:
        // true when the read gives null or no rows.
        List<Object> list = bldbc.query("buylist", null);
        if (list != null && list.size() >= 1) {
            return false;
        } else {
            return true;
        }
    }

}
