/*
 * Drives a home-screen widget that shows a user name, a balance, up to five game images and a
 * fixed start-screen button. Broadcasts feed it. A balance broadcast stores the name and balance,
 * while data-change and loading broadcasts reload the game list through WidgetGetData. onUpdate
 * also reloads the list and starts the background update service. All these values live in static
 * fields shared by every receiver instance, and each path redraws every widget through
 * updateAppWidget. Taps come back as broadcasts to this same class, whose data carries the tapped
 * image id, and open either a game details screen or the start screen.
 */
package cn.dorvevia.station.game.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.dorvevia.station.game.LogoStartActivity;
import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.activity.TopUserControl;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.utils.ImageUtils;
import cn.dorvevia.station.game.utils.LOG;

import java.util.List;

public class MainWidget extends AppWidgetProvider {
    private static final String TAG = "MainWidget";
    private static final boolean DBG = true;
    /**
     * Actions of the broadcasts handled in onReceive; each is also passed to updateAppWidget so it
     * can choose what to draw when the game list is empty.
     */
    private final String BALANCEACTION = "cn.dorvevia.station.game.net.balance.change";
    private final String DATACHANGE = "cn.dorvevia.station.game.widget.data.change";
    private final String LOADINGACTION = "cn.dorvevia.station.game.widget.data.loading";
    /**
     * Action tag used only by onUpdate; with an empty list it falls into the no-picture branch of
     * updateAppWidget.
     */
    private final String FIRSTLOAD = "first_load";
    /**
     * Action of the tap broadcasts built by getLaunchPendingIntent and matched first in onReceive.
     */
    public static final String MYACTION = "cn.dorvevia.station.game.appwidget";
    // 点击widget区域(只能是ImageView)
    private static final int[] IMAGES = {R.id.widget_img1, R.id.widget_img2,
            R.id.widget_img3, R.id.widget_img4, R.id.widget_img5,
            R.id.widget_img6};
    /**
     * Six slots in all, but only the first five show games and the last one is the start-screen
     * button, so at most TOTALPAGE - 1 games are drawn.
     */
    private static final int TOTALPAGE = IMAGES.length;// 热门推荐显示的图片数
    /**
     * Used to find every placed instance of this widget when a broadcast needs all of them
     * redrawn.
     */
    public static final ComponentName THIS_APPWIDGET = new ComponentName(
            "cn.dorvevia.station.game",
            "cn.dorvevia.station.game.appwidget.MainWidget");

    /**
     * Static so the values outlive a single broadcast, since the platform creates a new provider
     * object for each one; they stay null until first set and are lost when the process ends.
     */
    private static String mUserName;
    private static String mBalance;
    private static List<GameListBeanAll> mList;

    /**
     * Dispatches on the action; the super call handles the standard widget actions and routes them
     * to onUpdate and the other callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        if (action.equals(MYACTION)) {
            Uri data = intent.getData();
            if (data == null || data.getSchemeSpecificPart() == null) {
                return;
            }

            // The scheme-specific part is the text after "custom:", e.g. "12&7" splits into button
            // id 12 and widget id 7.
            String receiveStr = data.getSchemeSpecificPart().toString();
            String[] parts = receiveStr.split("&");
            // Malformed tap data is ignored rather than letting parseInt or the array index throw
            // inside the receiver.
            if (parts.length < 2) {
                return;
            }
            int buttonId;
            int appWidgetId;
            try {
                buttonId = Integer.parseInt(parts[0]);
                appWidgetId = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return;
            }
            // With no game list cached, for example after the process restarted, only the
            // start-screen button still reacts.
            if (mList == null || mList.size() < 1) {
                if (buttonId == R.id.widget_img6) {
                    Intent it = new Intent(context, LogoStartActivity.class);
                    // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
                return;
            }
            // Stops before the last slot, which holds no game; a tap on slot i with i or fewer
            // games loaded is dropped. For example, tapping the fourth image with three games does
            // nothing, which keeps the get calls below in range.
            for (int i = 0; i < IMAGES.length - 1; i++) {
                if (IMAGES[i] == buttonId && i >= mList.size()) {
                    return;
                }
            }
            Intent myIntent = new Intent(context, GameDetailsActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The five game slots map to list positions 0 to 4, and the tapped bean is handed to
            // the details screen under the key gamebean.
            switch (buttonId) {
            case R.id.widget_img1:
                myIntent.putExtra("gamebean", mList.get(0));
                context.startActivity(myIntent);
                break;
            case R.id.widget_img2:
                myIntent.putExtra("gamebean", mList.get(1));
                context.startActivity(myIntent);
                break;
            case R.id.widget_img3:
                myIntent.putExtra("gamebean", mList.get(2));
                context.startActivity(myIntent);
                break;
            case R.id.widget_img4:
                myIntent.putExtra("gamebean", mList.get(3));
                context.startActivity(myIntent);
                break;
            case R.id.widget_img5:
                myIntent.putExtra("gamebean", mList.get(4));
                context.startActivity(myIntent);
                break;
            case R.id.widget_img6:
                Intent it = new Intent(context, LogoStartActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                break;
            default:
                break;
            }
        } else if (BALANCEACTION.equals(action)) {
            
            // 余额以及用户名更新广播
            LOG.d(DBG, TAG, " RECIVE THE BROADCAST OF USER AND BALANCE CHANGED");
            mUserName = intent
                    .getStringExtra("gamecenter_username");
            // A missing balance extra becomes 0 and shows as "0.0"; a missing user name stays
            // null, which updateAppWidget treats as nothing to show.
            mBalance = String.valueOf(intent.getDoubleExtra("balance", 0d));
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int[] IDS = appWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
            for (int i = 0; i < IDS.length; i++) {
                // The cached list is passed back in so the game images are redrawn along with the
                // new text.
                updateAppWidget(context, appWidgetManager, IDS[i], mUserName,
                        mBalance, mList,BALANCEACTION );
            }
        } else if (DATACHANGE.equals(action)) {
            // 获取数据广播
            mList = WidgetGetData.getData(context);
            // The list is reloaded before redrawing, so later taps index the same list that the
            // widget shows.
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            LOG.d(DBG, TAG, " RECIVE THE BROADCAST OF DATABASE HAS CHANGED");
            int[] IDS = appWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
            for (int i = 0; i < IDS.length; i++) {
                updateAppWidget(context, appWidgetManager, IDS[i], mUserName,
                        mBalance, mList,DATACHANGE);
            }
        } else if (LOADINGACTION.equals(action)) {
            LOG.e(DBG, TAG, "接收到数据加载的广播" );
            // Same reload as the data-change case; only the action tag differs, which makes an
            // empty result draw loading images instead of no-picture ones.
            mList = WidgetGetData.getData(context);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int[] IDS = appWidgetManager.getAppWidgetIds(THIS_APPWIDGET);
            for (int i = 0; i < IDS.length; i++) {
                updateAppWidget(context, appWidgetManager, IDS[i], mUserName,
                        mBalance, mList,LOADINGACTION);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LOG.d(DBG, TAG, ">>>> the method onUpdate() >>>>>>");
        // The update service is started on every update pass, before the widgets are drawn.
        Intent startUpdate  = new Intent(context,TimingUpdateDataToDBService.class);
        context.startService(startUpdate );
        // 初始化界面
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            LOG.d(DBG, TAG, "UPDATA THE APPWIDGET OF ID:" + appWidgetId);
            // The query runs once per widget id inside the loop, so each widget is drawn from a
            // fresh read.
            mList = WidgetGetData.getData(context);
            // 更新数据
            updateAppWidget(context, appWidgetManager, appWidgetId, mUserName,
                    mBalance, mList,FIRSTLOAD);
        }
        TopUserControl control = new TopUserControl(context);
        control.onResume();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * 获取点击事件的intent
     * 
     * @param context
     *            上下文
     * @return 返回广播意图
     */
    private static PendingIntent getLaunchPendingIntent(Context context,
            int appWidgetId, int buttonId) {
        // The explicit target is this provider, so the tap lands in the MYACTION branch of
        // onReceive. Both the request code and the flags are 0, and only the data tells the
        // intents apart; without it every button would share one PendingIntent and report the same
        // ids.
        Intent intent = new Intent();
        intent.setClass(context, MainWidget.class);

        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        // 设置Intent的action
        intent.setAction(MYACTION);

        // 设置Intent的Data，包含buttonId和appWidgetId，使各按钮的意图互不相同
        intent.setData(Uri.parse("custom:" + buttonId + "&" + appWidgetId));

        // 用于获取广播(显示意图)
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Builds a complete RemoteViews from the widget layout and pushes it for one widget id. Each
     * call replaces what that widget showed, so any view not set here falls back to the layout's
     * own content.
     */
    public void updateAppWidget(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId, String username,
            String balance, List<GameListBeanAll> list,String action) {

        if (context != null) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_layout);

            LOG.d(DBG, TAG, "WANT TO UPDATA APPWIDGET OF :" + appWidgetId);
            // Name and balance are written only when both are non-empty; otherwise their text
            // views keep the layout's text.
            if (username != null && username.length() > 0 && balance != null
                    && balance.length() > 0) {

                Resources res = context.getResources();
                if (res != null) {

                    // String.format fills each resource pattern with its single value.
                    remoteViews.setTextViewText(
                            R.id.appwidget_username,
                            String.format(res.getString(R.string.widget_username),
                                    username));

                    remoteViews.setTextViewText(
                            R.id.appwidget_balance,
                            String.format(res.getString(R.string.widget_banlance),
                                    balance));
                }
            } else {
                LOG.e(DBG, TAG, "username or balance is null");
            }

            if (list != null && list.size() > 0) {
                LOG.d(DBG, TAG, "GET LIST FROM DB AND LIST.SIZE:" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    // Only slots 0 to 4 take games; with six or more games, the loop breaks at
                    // index 5 so the start-screen slot keeps its own image.
                    if (i >= TOTALPAGE - 1) {
                        LOG.e(DBG, TAG, "GET LIST FROM DB OF THE HOT GAMES， BUT THE SIZE MORE THAN TOTAL PAGE");
                        break;
                    }
                    GameListBeanAll bean = list.get(i);
                    if (bean != null) {

                        String url = bean.getResolution2();
                        if (url != null && url.length() >= 1) {
                            LOG.d(DBG, TAG, "the widget bitmap url:" + url);
                            // Images are read from local storage by their URL; a file that can't
                            // be read shows the load-failure drawable instead.
                            Bitmap bmp = ImageUtils.getSDToBitmap(context,url);
                            if (bmp == null) {
                                LOG.d(DBG, TAG, "GET HOTGAMES BUT THE BITMAP IS NULL");
                                remoteViews.setImageViewResource(IMAGES[i],R.drawable.widget_loading_fail);
                            } else {
                                LOG.d(DBG, TAG, "GET HOTGAMES REFLUSH THE WIDGET BITMAP");
                                remoteViews.setBitmap(IMAGES[i], "setImageBitmap", bmp);
                            }
                        } else {
                            remoteViews.setImageViewResource(IMAGES[i], R.drawable.widget_no_picture);
                            LOG.e(DBG, TAG, "THE HOTGAMES IMG PATH IS NULL");
                        }

                        // Each game slot gets its own tap intent, but a null bean leaves its slot
                        // with no image or tap handler.
                        remoteViews.setOnClickPendingIntent(IMAGES[i],
                                getLaunchPendingIntent(context, appWidgetId,
                                        IMAGES[i]));
                    }
                }

                // Empty game slots are filled from slot 4 downward. With two games, d_value is 3
                // and IMAGES.length - 1 - (i + 1) gives slots 4, 3 and 2, leaving slots 0 and 1
                // with their games.
                if (list.size() < 5) {
                    int d_value = 5 - list.size();
                    for (int i = 0; i < d_value; i++) {
                        remoteViews.setImageViewResource(IMAGES[IMAGES.length
                                - 1 - (i + 1)], R.drawable.widget_no_picture);
                    }
                }

            } else {
                LOG.e(DBG, TAG, "GET LIST FROM DB BUT LIST IS NULL action: "+action);
                // With no list, a loading broadcast puts the loading image in slots 4 down to 0.
                // Every other action except the balance one shows the no-picture image, and the
                // balance action sets no image at all.
                if (action!= null && LOADINGACTION.equals(action)) {
                    //为了进行数据加载的提示所以特意添加此处
                    for (int i = 0; i < 5; i++) {
                        remoteViews.setImageViewResource(IMAGES[IMAGES.length
                                - 1 - (i + 1)], R.drawable.widget_loading);
                    }

                } else if(action!= null && !BALANCEACTION.equals(action)) {
                    //非余额更新时显示无图片
                    for (int i = 0; i < 5; i++) {
                        remoteViews.setImageViewResource(IMAGES[IMAGES.length
                                - 1 - (i + 1)], R.drawable.widget_no_picture);
                    }
                }
            }

            // 增加gamecenter按钮监听
            remoteViews.setOnClickPendingIntent(
                    IMAGES[IMAGES.length - 1],
                    getLaunchPendingIntent(context, appWidgetId,
                            IMAGES[IMAGES.length - 1]));

            // The start-screen click intent set just above is attached on every path, even with an
            // empty list, so that button works in all cases.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        }

    }

}
