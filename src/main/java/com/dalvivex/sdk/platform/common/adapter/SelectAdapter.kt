/*
 * Lists saved accounts as SelectView rows, followed by one footer row that starts login with
 * another account. getItemViewType marks the position equal to the account count as the footer, so
 * getItemCount is always one more than the list size. onCreateViewHolder builds a SelectView or a
 * styled TextView from createOtherLogin to match. A row click passes its account to listener, and
 * the row's right control passes the position and account to deleteListener.
 */
package com.dalvivex.sdk.platform.common.adapter

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.SelectView
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.login.LoginManager

class SelectAdapter(private val context: Context, private val data: List<Account>?, private val listener: (account: Account) -> Unit, private val deleteListener: (position: Int, account: Account) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val NORMAL = 1
        const val FOOT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NORMAL) {
            SelectViewHolder(SelectView(context))
        } else {
            OtherSelectViewHolder(createOtherLogin())
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 accounts, positions 0 to 2 are accounts and position 3 is the footer. Null data
        // yields only the footer, at position 0.
        return if (position == (data?.size ?: 0)) {
            FOOT
        } else {
            NORMAL
        }
    }

    override fun getItemCount(): Int {
        return 1 + (data?.size ?: 0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectViewHolder) {
            // Only account positions reach this branch, so the index is within data. Position and
            // account are captured at bind time, so the delete callback gets the position the row
            // had when it was last bound.
            val account = data!![position]
            holder.view.setOnClickListener {
                listener.invoke(data[position])
            }
            holder.view.setRightClickListener {
                deleteListener.invoke(position, account)
            }
            holder.view.setContent(account.getTipsAccount(true), account.loginNotice, account.icon)
        } else if (holder is OtherSelectViewHolder) {
            holder.view.text = OSTools.getString("another_account")
            holder.view.setOnClickListener {
                LoginManager.getInstance().accountLogin(null)
            }
        }
    }

    private fun createOtherLogin(): TextView {
        val tv = TextView(context)
        // The width is MATCH_PARENT. The height is 82 design pixels scaled to the screen.
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 82f))
        tv.layoutParams = params
        // A nine-patch background loaded from the icon path is used when it loads. Otherwise a
        // rounded-corner drawable sized in design pixels takes its place.
        val drawable = DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdkos/normal/select_bg.9.png"))
        if (null != drawable) {
            tv.setBackgroundDrawable(drawable)
        } else {
            tv.setBackgroundDrawable(RoundCorner(context, -1, 0, ScreenUtils.getDesignPx(context, 1f), -1644826))
        }
        tv.gravity = Gravity.CENTER
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 24f).toFloat())
        tv.setTextColor(-16727041)
        // A failure to load the font is only logged, and the TextView keeps its default typeface.
        try {
            val localFont = Tools.createTypeface(context, SdkConfig.getInstance().fontsPath)
            Tools.applyFont(tv, SdkConfig.getInstance().fontsPath, localFont)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
        val game = SdkConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // A non-empty otherLoginColor in the current game's resources, parsed by
        // StringUtils.str2Hex, replaces the default text color set above.
        if (!TextUtils.isEmpty(game["otherLoginColor"])) {
            tv.setTextColor(StringUtils.str2Hex(game["otherLoginColor"]).toInt())
        }
        return tv
    }

    class SelectViewHolder(val view: SelectView) : RecyclerView.ViewHolder(view)
    class OtherSelectViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
