/*
 * Static data access for the "gamelist" table through GameListDBControl, plus views that combine
 * it with the purchase list. Readers build a select, cast each returned object to GameListBeanAll,
 * and return null instead of an empty list when nothing matches. Text filters are quoted with
 * DatabaseUtils.sqlEscapeString, while numeric filters are concatenated directly. Writers map each
 * bean field to a column by hand, so a new column must be added to insertSingleGame,
 * insertMultiGames and updateGameByID alike. getMyAllGame merges recently played games with bought
 * ones, which are resolved through BuyListModel and getGameById.
 */
package cn.dorvevia.station.game.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import cn.dorvevia.station.game.bean.BuyListBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.db.GameListDBControl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class GameListModel {

    private final static String TAG = "ZQ_17StationGame_GameListModel";
    private static final boolean DBG = true;

    public static List<GameListBeanAll> getGameListByType(Context context, int category) {

        List<GameListBeanAll> gameList = null;
        GameListBeanAll game;
        if (category < 1) {
            return gameList;
        }
        GameListDBControl gldbc = new GameListDBControl(context);
        // Returns the games of one category, highest sort first. A category below 1 returns null
        // before any query runs.
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist where gategoryid = "
                + category + " order by sort desc ");
        if (objList != null && objList.size() >= 1) {
            gameList = new ArrayList<GameListBeanAll>();
            for (int i = 0; i < objList.size(); i++) {
                game = (GameListBeanAll) objList.get(i);
                gameList.add(game);
            }

        }
        return gameList;
    }


    public static List<GameListBeanAll> getGameListByName(Context context, String gameName) {
        List<GameListBeanAll> gameList = null;
        GameListBeanAll game;
        if (null == gameName || gameName.length() < 1) {
            return gameList;
        }
        GameListDBControl gldbc = new GameListDBControl(context);
        // sqlEscapeString wraps the name in single quotes and doubles any quote inside it. The
        // name Tom's becomes 'Tom''s' and is matched as exact text.
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist where name = "
                + DatabaseUtils.sqlEscapeString(gameName) + " order by sort desc ");
        if (objList != null && objList.size() >= 1) {
            gameList = new ArrayList<GameListBeanAll>();
            for (int i = 0; i < objList.size(); i++) {
                game = (GameListBeanAll) objList.get(i);
                gameList.add(game);
            }

        }
        return gameList;
    }

    public static List<GameListBeanAll> getGameListByPackageName(Context context, String packageName) {
        List<GameListBeanAll> gameList = null;
        GameListBeanAll game;
        if (null == packageName || packageName.length() < 1) {
            // An empty or null package name returns null directly. Otherwise matching works as it
            // does for names.
            return null;
        }
        GameListDBControl gldbc = new GameListDBControl(context);
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist where packagename = "
                + DatabaseUtils.sqlEscapeString(packageName) + " order by sort desc ");
        if (objList != null && objList.size() >= 1) {
            gameList = new ArrayList<GameListBeanAll>();
            for (int i = 0; i < objList.size(); i++) {
                game = (GameListBeanAll) objList.get(i);
                gameList.add(game);
            }

        }
        return gameList;
    }

    public static List<GameListBeanAll> getRecentGameList(Context context) {

        List<GameListBeanAll> gameList = null;
        GameListBeanAll game;
        if (context == null) {
            return gameList;
        }
        GameListDBControl gldbc = new GameListDBControl(context);
        // Only games with lastplaytime above 0 count as played, newest first. A game with
        // lastplaytime 200 therefore comes before one with 100.
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist where lastplaytime > 0" + " order by lastplaytime desc");
        if (objList != null && objList.size() >= 1) {
            gameList = new ArrayList<GameListBeanAll>();
            for (int i = 0; i < objList.size(); i++) {
                game = (GameListBeanAll) objList.get(i);
                gameList.add(game);
            }

        }
        return gameList;
    }

    public static List<GameListBeanAll> getBuyGameList(Context context) {
        if (context == null) {
            return null;
        }
        List<GameListBeanAll> gameList = null;
        // The purchase list drives the result: one getGameById lookup per BuyListBean, in the
        // order BuyListModel returns them.
        List<BuyListBean> buyListBeans = BuyListModel.getBuyGameList(context);
        if (null == buyListBeans || buyListBeans.size() <= 0) {
            return gameList;
        }

        gameList = new ArrayList<>();
        for (BuyListBean buyListBean : buyListBeans) {
            // When no game row exists, getGameById returns null and that null is added as is. The
            // list length always equals the number of purchase rows.
            GameListBeanAll game = getGameById(buyListBean.getGameid(), context);
            gameList.add(game);
        }

        if (null != gameList && gameList.size() > 0) {
            return gameList;
        }

        return null;
    }

    public static List<GameListBeanAll> getMyAllGame(Context context) {
        if (context == null) {
            return null;
        }
        List<GameListBeanAll> allLists = new ArrayList<>();
        // Recently played games come first and bought games follow. A game that is both appears
        // twice.
        List<GameListBeanAll> recentPlayAll = getRecentGameList(context);
        if (null != recentPlayAll && recentPlayAll.size() > 0) {
            allLists.addAll(recentPlayAll);
        }

        // Without USERBEAN, the result holds recently played games only.
        if (Common.USERBEAN != null) {//用户已经登录过
            List<GameListBeanAll> buyLists = getBuyGameList(context);
            if (null != buyLists && buyLists.size() > 0) {
                allLists.addAll(buyLists);
            }
        }

        // An empty combined list is returned as null, matching the other readers.
        if (null != allLists && allLists.size() > 0) {
            return allLists;
        }

        return null;
    }

    public static GameListBeanAll getGameById(int gameId, Context context) {

        GameListBeanAll gameListBeanAll = null;
        GameListDBControl gldbc = new GameListDBControl(context);
        // Rows are sorted by sort ascending.
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist where _id = "
                + gameId + " order by sort");
        if (objList != null && objList.size() >= 1) {
            // The loop keeps the last row cast. When several rows share the id, the one with the
            // highest sort wins. With no rows, the result stays null.
            for (Object obj : objList) {
                gameListBeanAll = (GameListBeanAll) obj;
            }
            if (gameListBeanAll == null) {
                return null;
            }
        }

        return gameListBeanAll;
    }

    public static GameListBeanAll getGameByPackageName(String packageName, Context context) {

        GameListBeanAll gameListBeanAll = null;

        GameListDBControl gldbc = new GameListDBControl(context);
        // String.valueOf turns a null packageName into the text "null", so a null argument
        // searches for that literal name instead of throwing.
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist where packagename = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)) + " order by sort");
        if (objList != null && objList.size() >= 1) {
            // The same last-row rule applies: the matching row with the highest sort is returned.
            for (Object obj : objList) {
                gameListBeanAll = (GameListBeanAll) obj;
            }
            if (gameListBeanAll == null) {
                return null;
            }
        }

        return gameListBeanAll;
    }

    public static List<GameListBeanAll> getAllMyGameList(Context context) {

        List<GameListBeanAll> gameList = null;
        GameListBeanAll game;

        GameListDBControl gldbc = new GameListDBControl(context);
        // No filter and no ordering: every row comes back in whatever order the query returns.
        List<Object> objList = gldbc.query("gamelist", "select * from gamelist");
        if (objList != null && objList.size() >= 1) {
            gameList = new ArrayList<GameListBeanAll>();
            for (int i = 0; i < objList.size(); i++) {
                game = (GameListBeanAll) objList.get(i);
                gameList.add(game);
            }
        }
        return gameList;
    }


    /**
     * 插入单个游戏
     */
    public static long insertSingleGame(GameListBeanAll game, Context context) {

        long i = 0;

        // Only the game id is checked here, unlike insertMultiGames, which checks the category. A
        // skipped insert returns 0.
        if (game == null || game.getId() < 1) {
            return i;
        }

        GameListDBControl gldbc = new GameListDBControl(context);
        ContentValues cv = new ContentValues();
        cv.put("gategoryid", game.getCategoryId());
        cv.put("sort", game.getSort());
        cv.put("configurl", game.getConfigurl());
        cv.put("details", game.getDetails());
        cv.put("howtoplay", game.getHowtoplay());
        // The game's own id is stored as _id, which is the column getGameById and the
        // purchase lookup match on.
        cv.put("_id", game.getId());
        cv.put("operationtype", game.getOperationtype());
        cv.put("introduction", game.getIntroduction());
        cv.put("lastplaytime", game.getLastplaytime());
        cv.put("name", game.getName());
        cv.put("packagename", game.getPackagename());
        cv.put("activityname", game.getActivityname());
        cv.put("resolution1", game.getResolution1());
        cv.put("resolution2", game.getResolution2());
        cv.put("resolution3", game.getResolution3());
        cv.put("tplconurl", game.getTplconurl());
        cv.put("downloadurl", game.getDownloadurl());
        cv.put("price", game.getGoodsPrice());
        cv.put("versioncode", game.getVersionCode());
        return gldbc.insert("gamelist", cv);
    }

    /**
     * 插入多个游戏，任一游戏分类无效时不插入
     */
    public static boolean insertMultiGames(List<GameListBeanAll> gameList, Context context) {

        // A null Context is also rejected here, before any control is created.
        if (gameList == null || gameList.size() < 1 || context == null) {
            return false;
        }
        GameListDBControl gldbc = new GameListDBControl(context);
        List<ContentValues> list = new ArrayList<ContentValues>();
        GameListBeanAll game;
        // The try covers only building the values. A null element throws from getCategoryId, and
        // the exception ends as a logged false.
        try {
            for (int i = 0; i < gameList.size(); i++) {
                ContentValues cv = new ContentValues();
                game = gameList.get(i);
                // The whole list is validated before multiInsert runs, so a category of 0 at any
                // position aborts the batch with no row written.
                if (game.getCategoryId() < 1) {
                    return false;
                }
                cv.put("gategoryid", game.getCategoryId());
                cv.put("sort", game.getSort());
                cv.put("operationtype", game.getOperationtype());
                cv.put("configurl", game.getConfigurl());
                cv.put("details", game.getDetails());
                cv.put("howtoplay", game.getHowtoplay());
                cv.put("_id", game.getId());
                cv.put("introduction", game.getIntroduction());
                cv.put("lastplaytime", game.getLastplaytime());
                cv.put("name", game.getName());
                cv.put("packagename", game.getPackagename());
                cv.put("activityname", game.getActivityname());
                cv.put("resolution1", game.getResolution1());
                cv.put("resolution2", game.getResolution2());
                cv.put("resolution3", game.getResolution3());
                cv.put("tplconurl", game.getTplconurl());
                cv.put("downloadurl", game.getDownloadurl());
                cv.put("price", game.getGoodsPrice());
                cv.put("versioncode", game.getVersionCode());

                list.add(cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(DBG, TAG, "" + e);
            return false;
        }

        return gldbc.multiInsert("gamelist", list);
    }

    public static int deleteGameByCategory(int category, Context context) {

        int i = 0;

        if (category < 1 || context == null) {
            return i;
        }
        GameListDBControl gldbc = new GameListDBControl(context);

        // Removes every game in the category and returns the count from delete. A category below 1
        // or a null Context returns 0.
        return gldbc.delete("gamelist", "gategoryid = " + category);
    }


    public static int updateGameByID(int id, GameListBeanAll game, Context context) {

        // id picks the row to change, and game.getId() must also be positive.
        if (id < 1 || game == null || game.getId() < 1) {
            return 0;
        }

        // Builds a partial update: a field is written only when it carries a value, so an empty
        // string or zero leaves the stored column unchanged. For example, a bean with id 5 and
        // only name "X" updates name and _id and leaves sort, URLs and resolutions as they are.
        ContentValues cv = new ContentValues();

        if (game.getSort() > 0) {
            cv.put("sort", game.getSort());
        }

        if (game.getCategoryId() > 0) {
            cv.put("gategoryid", game.getCategoryId());
        }

        if (game.getConfigurl() != null && game.getConfigurl().length() > 0) {
            cv.put("configurl", game.getConfigurl());
        }

        if (game.getDetails() != null && game.getDetails().length() > 0) {
            cv.put("details", game.getDetails());
        }

        if (game.getHowtoplay() != null && game.getHowtoplay().length() > 0) {
            cv.put("howtoplay", game.getHowtoplay());
        }

        // The guard above already requires getId() > 0, so _id is always written.
        // updateGameByID(5, game with id 7) therefore rewrites row 5's key to 7.
        if (game.getId() > 0) {
            cv.put("_id", game.getId());
        }


        if (game.getOperationtype() > 0) {
            cv.put("operationtype", game.getOperationtype());
        }

        if (game.getIntroduction() != null && game.getIntroduction().length() > 0) {
            cv.put("introduction", game.getIntroduction());
        }

        if (game.getLastplaytime() > 0) {
            cv.put("lastplaytime", game.getLastplaytime());
        }

        if (game.getName() != null && game.getName().length() > 0) {
            cv.put("name", game.getName());
        }

        if (game.getPackagename() != null && game.getPackagename().length() > 0) {
            cv.put("packagename", game.getPackagename());
        }

        if (game.getActivityname() != null && game.getActivityname().length() > 0) {
            cv.put("activityname", game.getActivityname());
        }

        if (game.getResolution1() != null && game.getResolution1().length() > 0) {
            cv.put("resolution1", game.getResolution1());
        }

        if (game.getResolution2() != null && game.getResolution2().length() > 0) {
            cv.put("resolution2", game.getResolution2());
        }

        if (game.getResolution3() != null && game.getResolution3().length() > 0) {
            cv.put("resolution3", game.getResolution3());
        }

        if (game.getTplconurl() != null && game.getTplconurl().length() > 0) {
            cv.put("tplconurl", game.getTplconurl());
        }

        if (game.getDownloadurl() != null && game.getDownloadurl().length() > 0) {
            cv.put("downloadurl", game.getDownloadurl());
        }

        // Price and version code use >= 0 instead of the > 0 checks above. A zero price or version
        // code is written, and only negative values are skipped.
        if (game.getGoodsPrice() >= 0) {
            cv.put("price", game.getGoodsPrice());
        }

        if (game.getVersionCode() >= 0) {
            cv.put("versioncode", game.getVersionCode());
        }

        GameListDBControl gldbc = new GameListDBControl(context);
        return gldbc.update("gamelist", "_id = " + id, cv);
    }


    public static boolean cleanTable(Context context) {

        GameListDBControl gldbc = new GameListDBControl(context);
        gldbc.doSql("delete from 'gamelist'");
        /**
         * 重置gamelist表id的起始值
         */
        gldbc.doSql("update sqlite_sequence set seq = 0 where name='gamelist'");
        // Success is judged by reading the table back after deleting all rows and resetting
        // sqlite_sequence: true when the read gives null or no rows.
        List<Object> list = gldbc.query("gamelist", null);
        if (list != null && list.size() >= 1) {
            return false;
        } else {
            return true;
        }
    }

}
