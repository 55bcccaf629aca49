/*
 * Shows login choices as icon-and-label entries: an account entry always, and a guest entry only
 * when requested. With both present, the guest entry sits at the default top-left and the account
 * entry is pushed to the right edge; alone, the account entry is centered. Both entries send
 * clicks to onClick, which picks the listener callback from the view id.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ScreenUtils;

public class LoginTypeLayout extends RelativeLayout implements View.OnClickListener {
	/**
	 * Gap in design pixels between each entry's icon and its label.
	 */
	public static final int EXT_AREA = 15;
	private TypeClickListener mListener;
	private LinearLayout mLlGuest;
	private LinearLayout mLlAccount;
	/**
	 * View ids that onClick switches on to tell the two entries apart.
	 */
	private static final int ID_GUEST = 0;
	private static final int ID_ACCOUNT = 1;

	public LoginTypeLayout(Context context, boolean showGuest) {
		super(context);
		init(showGuest);
	}

	public void setTypeClickListener(TypeClickListener listener) {
		mListener = listener;
	}

	private void init(boolean showGuest) {
		RelativeLayout.LayoutParams rp;
		if (showGuest) {
			mLlGuest = createLoginView("sdk/image/mdkos/normal/guest.png", OSTools.getString("fast_game"));
			rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLlGuest.setLayoutParams(rp);
			mLlGuest.setId(ID_GUEST);
			mLlGuest.setOnClickListener(this);
			addView(mLlGuest);
		}

		mLlAccount = createLoginView("sdk/image/mdkos/normal/account.png", OSTools.getString("account_login"));
		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLlAccount.setLayoutParams(rp);
		mLlAccount.setId(ID_ACCOUNT);
		mLlAccount.setOnClickListener(this);
		// Right-aligned beside the guest entry, or centered when it is the only choice.
		if (showGuest)
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else
			rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mLlAccount);

	}

	private LinearLayout createLoginView(String icon, String text) {
		LinearLayout layout = new LinearLayout(getContext());
		// Transparent background with 15 design pixels of vertical padding, which adds tap area
		// above and below the 50 by 50 icon.
		layout.setBackgroundColor(0x00FFFFFF);
		layout.setPadding(0, getPx(15), 0, getPx(15));
		ImageView imageView = new ImageView(getContext());
		imageView
				.setImageDrawable(
						DrawableUtils.getDrawable(getContext(), icon,
								ScreenUtils.getDesignPx(getContext(), 50),
								ScreenUtils.getDesignPx(getContext(), 50)));
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ScreenUtils.getDesignPx(getContext(), 50),
				ScreenUtils.getDesignPx(getContext(), 50));
		lp.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(lp);
		layout.addView(imageView);
		TextView textView = new TextView(getContext());
		textView.setTextColor(0xFF333333);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.getDesignPx(getContext(), 24));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.leftMargin = ScreenUtils.getDesignPx(getContext(), EXT_AREA);
		textView.setLayoutParams(llp);
		layout.addView(textView);
		return layout;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Without a listener the click is only logged.
		if (mListener == null) {
			LogUtils.w("Listener is null when click the type of other phoneLogin,and the id is " + id);
			return;
		}
		switch (id) {
		// The guest id calls guest(); the account id calls the interface's other method.
		case ID_GUEST:
			mListener.guest();
			break;
		case ID_ACCOUNT:
			mListener.mihoyo();
			break;
		default:
			break;
		}
	}

	private int getPx(int px) {
		return ScreenUtils.getDesignPx(getContext(), px);
	}

	/**
	 * Callbacks for the two entries: the first method is called for the account entry and guest
	 * for the guest entry.
	 */
	public interface TypeClickListener {
		void mihoyo();

		void guest();
	}
}
