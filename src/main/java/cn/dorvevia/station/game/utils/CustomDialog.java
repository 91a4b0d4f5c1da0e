/*
 * Builds a dialog from the hx_dialog layout through a chained Builder. Setters store texts, given
 * directly or resolved from resource ids, plus optional click listeners, and each returns the same
 * Builder. create inflates the layout and fills the message and the ensure and cancel buttons from
 * the stored values. It hides each button whose text was never set and wraps the result in a
 * CustomDialog with the HxDialog style. show calls create, displays the dialog and then moves
 * focus to the ensure button.
 */
package cn.dorvevia.station.game.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.dorvevia.station.game.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		/**
		 * 上下文
		 */
		private Context context;

		/**
		 * 标题
		 */
		private String title;

		/**
		 * 消息
		 */
		private String message;

		/**
		 * 确定按钮文本
		 */
		private String positiveButtonText;

		/**
		 * 取消按钮文本
		 */
		private String negativeButtonText;

		/**
		 * 中间自定义内容
		 */
		private View contentView;

		/**
		 * Invoked by the click handler that create attaches to the ensure button, with the built
		 * dialog and BUTTON_POSITIVE.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener;

		DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * 确定按钮
		 */
		private Button positiveButton;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置消息内容
		 * @param message 消息
		 * @return Builder
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置消息内容
		 * @param message 消息对应的资源Id
		 * @return Builder
		 */
		public Builder setMessage(int message) {
			// The resource must be plain text: getText returns a CharSequence, and a styled one is
			// not a String, so this cast would throw ClassCastException.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置标题
		 * @param title 标题对应的资源Id
		 * @return Builder
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置标题
		 * @param title 标题
		 * @return Builder
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置自定义内容
		 * @param v 内容View
		 * @return Builder
		 */
		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * 设置确定按钮
		 * @param positiveButtonText 确定按钮显示文字
		 * @param listener 点击监听器
		 * @return Builder
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置确定按钮
		 * @param positiveButtonText 确定按钮显示文字
		 * @param listener 点击监听器
		 * @return Builder
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮
		 * @param negativeButtonText 取消按钮显示文字
		 * @param listener 点击监听器
		 * @return Builder
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮
		 * @param negativeButtonText 取消按钮显示文字
		 * @param listener 点击监听器
		 * @return Builder
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建Dialog
		 * @param msgPaddingRight 提示内容右边距距离
		 * @return Dialog
		 */
		public CustomDialog create(int msgPaddingRight) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context,
					R.style.HxDialog);
			// Inflated without a parent, so the root's own layout attributes are not applied;
			// addContentView supplies full width and wrapped height instead.
			View layout = inflater.inflate(R.layout.hx_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Visibility follows the text: with no positive text the ensure button is GONE and
			// takes no space.
			if (positiveButtonText != null) {
				positiveButton = (Button) layout
						.findViewById(R.id.hx_ensure);
				positiveButton
						.setText(positiveButtonText);
				// With text but no listener the button shows but has no click handler. Nothing
				// here dismisses the dialog, so a listener must call dismiss if the dialog should
				// close.
				if (positiveButtonClickListener != null) {
					positiveButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.hx_ensure).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.hx_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.hx_cancel)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.hx_cancel).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				TextView msgTextView = ((TextView) layout
						.findViewById(R.id.hx_dialog_msg));
				msgTextView.setText(message);
				// Sets all four paddings, so left, top and bottom become 0; create(20) leaves a 20
				// px gap only on the right.
				msgTextView.setPadding(0, 0, msgPaddingRight, 0);
				msgTextView.requestFocus();
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 创建Dialog
		 * @return Dialog
		 */
		public CustomDialog create() {
			return create(0);
		}

		public void show(int msgPaddingRight){
			// Each call builds a new dialog and keeps no reference to it, so code can reach it
			// only through the dialog passed to a button listener.
			Dialog dialog = create(msgPaddingRight);
			if(dialog!=null&&(!dialog.isShowing())){
				dialog.show();
			}
			// Runs after show so it replaces the focus the message requested in create;
			// positiveButton stays null if no positive text was ever set.
			if(positiveButton!=null){
				positiveButton.setFocusable(true);
				positiveButton.requestFocus();
			}
		}
	}

}
