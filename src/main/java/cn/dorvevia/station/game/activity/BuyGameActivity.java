package cn.dorvevia.station.game.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.alipay.station.RechargeActivity;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.MyException;

/**
 * 用户购买游戏
 */
public class BuyGameActivity extends Activity {

    /**
     * 用户选择的游戏ID
     */
    public static final String BUY_GAME_ID = "game_id";
    /**
     * 游戏所需要RMB
     */
    public static final String BUY_GAME_IRMB = "game_irmb";

    /**
     * 刷新用户余额
     */
    private static final int BUY_GAME_REFRESH_BALANCE = 0;

    private static final int BUY_GAME_REFRESH_BALANCE_ERROR = 1;

    /**
     * 购买游戏
     */
    private static final int BUY_GAME = 2;

    private static final int BUY_GAME_ERROR = 3;

    /**
     * 余额不足
     */
    private static final int BUY_GAME_BALANCE_LESS = 4;

    private ProgressDialog buy_dialog;

    /**
     * 充值对话框
     */
    private RechargeDialog mDialog;
    /**
     * 购买游戏类型
     */
    private static int BUYGAME_TYPE = 1;

    /**
     * 当前购买的游戏信息
     */
    private GameInfo mBuyGameInfo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // A missing extra gives id "0" and price 0.
        String id = new StringBuilder(String.valueOf(it.getIntExtra(BUY_GAME_ID, 0))).toString();
        double rmb = it.getDoubleExtra(BUY_GAME_IRMB, 0);

        buy_dialog = new ProgressDialog(this);
        buy_dialog.setTitle(getString(R.string.buy_game_progress_title));
        mBuyGameInfo = new GameInfo();
        mBuyGameInfo.id = id;
        mBuyGameInfo.rmb = rmb;
        // The purchase starts as soon as the activity is created. This screen has no layout of its
        // own, only the progress and recharge dialogs.
        new BuyGameTaks().execute(mBuyGameInfo);

    }

    /**
     * 购买游戏异常时，处理异常,显示错误消息并关闭界面
     * 
     * @param msg
     */
    private void handlerExceptionMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The background task posts here so that dialogs and toasts are touched only on the thread
     * that created this Handler.
     */
    private Handler mBuyGameHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case BUY_GAME_REFRESH_BALANCE:
                buy_dialog.setMessage(getString(R.string.buy_game_refresh_balance));
                buy_dialog.show();
                break;
            case BUY_GAME_REFRESH_BALANCE_ERROR:
                buy_dialog.dismiss();
                handlerExceptionMessage((String) msg.obj);
                break;
            case BUY_GAME:
                buy_dialog.setMessage(getString(R.string.buy_game));
                buy_dialog.show();
                break;
            case BUY_GAME_ERROR:
                buy_dialog.dismiss();
                handlerExceptionMessage((String) msg.obj);
                break;
            case BUY_GAME_BALANCE_LESS: {
                // The sender boxes the shortfall as a Double.
                double spead = (Double) msg.obj;

                // The dialog is built once, so its amount is fixed by the first shortfall.
                if (mDialog == null) {
                    mDialog = new RechargeDialog(BuyGameActivity.this, spead);
                    mDialog.setTitle(getString(R.string.buy_game_choice_recharge));
                }
                mDialog.show();
                break;
            }
            default:
                break;
            }
        }
    };

    class GameInfo {
        String id;
        double rmb;
    }

    /**
     * 购买游戏
     */
    private class BuyGameTaks extends AsyncTask<GameInfo, Void, Integer> {

        @Override
        protected Integer doInBackground(GameInfo... params) {
            GameInfo buyGame = params[0];
            // 100 means the purchase succeeded; 200 means the failure was already reported through
            // the handler. onPostExecute acts only on 100.
            int flag = 100;
            // This one Message serves every error path. Each path sends it once and returns at
            // once, so it is never sent twice.
            Message error_msg = new Message();
            double balance;
            try {
                mBuyGameHandler.sendEmptyMessage(BUY_GAME_REFRESH_BALANCE);
                balance = PayInfo.refreshBalance(BuyGameActivity.this);
            } catch (MyException e) {
                error_msg.what = BUY_GAME_REFRESH_BALANCE_ERROR;
                error_msg.obj = e.getMessage();
                mBuyGameHandler.sendMessage(error_msg);
                flag = 200;
                return flag;
            }
            // A balance equal to the price is enough. For example, a balance of 10.0 buys a game
            // priced 10.0.
            if (balance >= buyGame.rmb) {
                try {
                    mBuyGameHandler.sendEmptyMessage(BUY_GAME);
                    PayInfo.buyGame(BuyGameActivity.this, buyGame.id, buyGame.rmb, BUYGAME_TYPE);
                } catch (MyException e) {
                    error_msg.what = BUY_GAME_ERROR;
                    error_msg.obj = e.getMessage();
                    mBuyGameHandler.sendMessage(error_msg);
                    flag = 200;
                    return flag;
                }
            } else {
                // balance < rmb
                // 余额不足
                double spead = buyGame.rmb - balance;
                // The shortfall goes on to the recharge dialog. For example, a price of 12.5 with
                // a balance of 10.0 gives 2.5.
                error_msg.what = BUY_GAME_BALANCE_LESS;
                error_msg.obj = spead;
                mBuyGameHandler.sendMessage(error_msg);
                flag = 200;
                return flag;
            }
            return flag;
        }

        protected void onPostExecute(Integer result) {

            // The progress dialog is dismissed on every outcome. On failure, closing the screen is
            // left to the handler messages.
            if (buy_dialog != null) {
                buy_dialog.dismiss();
            }
            if (100 == result.intValue()) {
                Toast.makeText(BuyGameActivity.this, getString(R.string.buy_game_success), Toast.LENGTH_LONG).show();
                BuyGameActivity.this.finish();
            }

            super.onPostExecute(result);
        }

    }

    /**
     * 余额不足，二合一对话框
     * <ul>
     * <li>1、用户是否充值</li>
     * <li>2、如果充值输入充值金额</li>
     * <li>3、如果不充值关闭界面</li>
     * </ul>
     * 
     */
    public class RechargeDialog extends Dialog implements View.OnClickListener {

        /**
         * 还差多少充值的RMB
         */
        private double spread;

        /**
         * 显示充值的信息
         */
        private String msg;

        /**
         * @param context
         * @param b
         *            余额不足需要充值的金额
         */
        public RechargeDialog(Context context, double b) {
            super(context, R.style.dialog_nobg);
            spread = b;
            // The message text is fixed here, at construction.
            msg = String.format(getString(R.string.buy_game_balance_less_money), spread);

        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = getLayoutInflater().inflate(R.layout.balance_layout, null);
            setContentView(view);

            TextView msg_view = (TextView) view.findViewById(R.id.msg);
            msg_view.setText(msg);

            Button balance_bt = (Button) view.findViewById(R.id.balance_bt);
            balance_bt.setOnClickListener(this);

            Button recharge_bt = (Button) view.findViewById(R.id.recharge_bt);
            recharge_bt.setOnClickListener(this);

            Button cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
            cancel_bt.setOnClickListener(this);

        }

        public void onClick(View v) {
            switch (v.getId()) {
            // This passes the shortfall as "total", while recharge_bt opens the recharge screen
            // without an amount. Every button closes the purchase screen, so the purchase is not
            // retried afterwards.
            case R.id.balance_bt: {
                Intent intent = new Intent(BuyGameActivity.this, RechargeActivity.class);
                intent.putExtra("total", spread);
                // Common.USERBEAN must already be set when this dialog is used.
                intent.putExtra("username", Common.USERBEAN.getUserName());
                startActivity(intent);
                BuyGameActivity.this.finish();
                dismiss();
                break;
            }
            case R.id.recharge_bt: {
                Intent loginIntent = new Intent(BuyGameActivity.this, RechargeActivity.class);
                loginIntent.putExtra("username", Common.USERBEAN.getUserName());
                startActivity(loginIntent);
                BuyGameActivity.this.finish();
                dismiss();
                break;
            }
            case R.id.cancel_bt:
                BuyGameActivity.this.finish();
                dismiss();
                break;
            default:
                break;
            }

        }

    }

}
