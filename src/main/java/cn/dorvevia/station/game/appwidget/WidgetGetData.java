/*
 * Loads the games the widget shows: it finds a category by a fixed name, reads that category's
 * games and keeps at most the first five. It returns null when the category is missing or has no
 * games.
 */
package cn.dorvevia.station.game.appwidget;

import android.content.Context;

import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;

import java.util.ArrayList;
import java.util.List;

public class WidgetGetData {
    private static final String TAG = WidgetGetData.class.getSimpleName();
    private static final boolean DBG = true;
    /**
     * Matches the five game slots of the widget.
     */
    private static final int COUNT = 5;

    public static List<GameListBeanAll> getData(Context mContext) {
        List<GameListBeanAll> list = null;
        // 查询Gametype中迪士尼专区
        CategoryBean categoryBean = GameTypeModel.getGameTypeByName(mContext,
                "迪士尼专区");
        if (categoryBean != null) {
            int categoryId = categoryBean.getCategoryid();

            // 查询itemslist 中categoryId的数据
            List<GameListBeanAll> gameListAll = GameListModel
                    .getGameListByType(mContext, categoryId);

            if(gameListAll != null && gameListAll.size() != 0){
                list = new ArrayList<GameListBeanAll>();

                try {
                    // subList returns a view backed by the loaded list; eight games give positions
                    // 0 to 4, and three give all three.
                    list = gameListAll.size() >= COUNT ? gameListAll.subList(0,COUNT) : gameListAll.subList(0, gameListAll.size());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }
}
