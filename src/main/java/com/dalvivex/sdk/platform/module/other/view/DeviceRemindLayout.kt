/*
 * Builds a device notice: a title, a suggestion, a caption, a list built from the entity's
 * devices, a bind-email button and a "know" link. getContentView reads the ListDevicesEntity from
 * args[0] and stacks everything in a MaxHeightLinearLayout. In that layout the list takes whatever
 * height the fixed rows leave. Colors come from this class's game resource map, with fixed
 * fallbacks when a key is empty. Both taps go to the action field and are dropped while it is
 * null.
 */
package com.dalvivex.sdk.platform.module.other.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.dalvivex.sdk.platform.common.adapter.DeviceInfoAdapter
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.MaxHeightLinearLayout
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.ListDevicesEntity

/**
 * The entity is handed to SimpleLayout with WRAP_CONTENT; getContentView expects a
 * ListDevicesEntity as args[0], and the cast throws for anything else.
 */
class DeviceRemindLayout(context: Context, entity: ListDevicesEntity) : SimpleLayout(
    context, false, true, FrameLayout.LayoutParams.WRAP_CONTENT,  entity
) {

    /**
     * Read at tap time by both buttons, so it may be set after the layout is built.
     */
    var action: Action? = null

    /**
     * Background choice matches the config: the normal image at full layout size, or the template
     * image at reduced height.
     */
    override fun getContentView(vararg args: Any): View {

        //设置背景图
        val drawable: Drawable?
        if (!SdkConfig.getInstance().initConfig.isTemple) {
            drawable = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(
                    context
                ),
                ScreenUtils.getLayoutHeight(context)
            )
        } else {
            // Template height is the layout height divided by 1.19; for example, 1190 px becomes
            // 1000 px.
            drawable = DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("height_460.png"),
                ScreenUtils.getLayoutWidth(
                    context
                ),
                ScreenUtils.getLayoutHeight(context)/1.19f
            )
        }
        // Keeps the parent's existing background when no drawable could be loaded.
        if (drawable != null) {
            parent.background = drawable
        }

        val entity = args[0] as ListDevicesEntity

        // 510 design px is handed to MaxHeightLinearLayout as its limit.
        val max = ScreenUtils.getDesignPx(context, 510f)

        val linearLayout = MaxHeightLinearLayout(context,max)
        linearLayout.orientation = LinearLayout.VERTICAL
        val rootLp =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        rootLp.leftMargin = getPx(40)
        rootLp.rightMargin = getPx(40)
        rootLp.topMargin = getPx(30)
        rootLp.bottomMargin = getPx(30)
        linearLayout.layoutParams = rootLp

        // The order of these addView calls is the top-to-bottom order on screen.
        linearLayout.addView(createTitle())
        linearLayout.addView(createSuggest())
        linearLayout.addView(createLoginDeviceInfoTips())
        linearLayout.addView(createLoginDeviceInfo(entity))

        linearLayout.addView(createBindButton())

        linearLayout.addView(createDeviceKnowButton())

        return linearLayout
    }

    /**
     * Title in the larger text size, limited to 2 lines; the noticeColor key overrides the fixed
     * dark fallback.
     */
    private fun createTitle(): TextView {
        val title =
            TextView(
                context
            )
        val titleLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        title.layoutParams = titleLp

        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this::class.java.name)
        title.setTextColor(
            if (!TextUtils.isEmpty(currentGameResource["noticeColor"])) StringUtils.str2Hex(
                currentGameResource["noticeColor"]
            ).toInt() else Color.parseColor(
                "#333333"
            )
        )

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        title.text = OSTools.getString("other_device_title")

        title.maxLines = 2
        return title
    }

    /**
     * Uses the same noticeColor key as the title, so one setting colors both lines.
     */
    private fun createSuggest(): TextView {
        val suggest =
            TextView(
                context
            )
        val suggestLp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        suggestLp.topMargin = ScreenUtils.getDesignPx(context, 5f)
        suggest.layoutParams = suggestLp
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this::class.java.name)
        suggest.setTextColor(
            if (!TextUtils.isEmpty(currentGameResource["noticeColor"])) StringUtils.str2Hex(
                currentGameResource["noticeColor"]
            ).toInt() else Color.parseColor(
                "#333333"
            )
        )
        suggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        suggest.text = OSTools.getString("other_device_suggest")
        suggest.maxLines = 2

        return suggest
    }

    /**
     * Caption above the list; loginDeviceInfoColor overrides the light fallback.
     */
    private fun createLoginDeviceInfoTips(): TextView {
        val loginDeviceInfoTips =
            TextView(
                context
            )
        val loginDeviceInfoTipsLp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        loginDeviceInfoTipsLp.topMargin = ScreenUtils.getDesignPx(context, 30f)
        loginDeviceInfoTips.layoutParams = loginDeviceInfoTipsLp
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this::class.java.name)
        loginDeviceInfoTips.setTextColor(
            if (!TextUtils.isEmpty(currentGameResource["loginDeviceInfoColor"])) StringUtils.str2Hex(
                currentGameResource["loginDeviceInfoColor"]
            ).toInt() else Color.parseColor(
                "#CCCCCC"
            )
        )
        loginDeviceInfoTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        loginDeviceInfoTips.text = OSTools.getString("other_device_login_device_info")
        loginDeviceInfoTips.maxLines = 2

        return loginDeviceInfoTips
    }

    /**
     * The list is given height 0 and weight 1, so it fills the space left in the column once the
     * other rows are measured.
     */
    private fun createLoginDeviceInfo(entity: ListDevicesEntity) =
        RecyclerView(
            context
        ).apply {
            layoutManager = LinearLayoutManager(context)
            val recyclerViewLp =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
                ).apply {
                    weight = 1f
                    topMargin = ScreenUtils.getDesignPx(context, 20f)
                }
            layoutParams = recyclerViewLp
            // The adapter receives entity.devices as given.
            adapter = DeviceInfoAdapter(context, entity.devices)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Adds 20 design px above every item except the first, so space appears only
                    // between items; three items get two gaps.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = ScreenUtils.getDesignPx(this@DeviceRemindLayout.context, 20f)
                    }
                }
            })
        }

    /**
     * Full-width button, 80 design px high and 27 above, whose tap asks the action to bind an
     * email.
     */
    private fun createBindButton(): MainStyleButton {

        val bt =
            MainStyleButton(
                context
            )
        val btLp =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 80f))
        btLp.topMargin = ScreenUtils.getDesignPx(context, 27f)
        bt.layoutParams = btLp
        bt.text = OSTools.getString("bind_email_oversea")
        bt.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                action?.bindEmail()
            }

        })


        return bt
    }

    /**
     * Single-line link centered under the button, sized to its text; a tap asks the action not to
     * remind again, and deviceKnowColor overrides the fallback color.
     */
    private fun createDeviceKnowButton(): TextView {
        val deviceKnowButton =
            TextView(
                context
            )
        val deviceKnowButtonLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        deviceKnowButtonLp.topMargin = ScreenUtils.getDesignPx(context, 30f)
        deviceKnowButtonLp.gravity = Gravity.CENTER_HORIZONTAL
        deviceKnowButton.layoutParams = deviceKnowButtonLp
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(this::class.java.name)
        val color =  if (!TextUtils.isEmpty(currentGameResource["deviceKnowColor"])) StringUtils.str2Hex(
            currentGameResource["deviceKnowColor"]
        ).toInt() else Color.parseColor(
            "#00C3FF"
        )
        deviceKnowButton.isClickable = true
        deviceKnowButton.setTextColor(color)

        deviceKnowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())

        deviceKnowButton.text = OSTools.getString("other_device_know")
        deviceKnowButton.maxLines = 1
        deviceKnowButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                action?.notRemind()
            }

        })

        return deviceKnowButton
    }

    /**
     * Callbacks for the host: notRemind comes from the know link and bindEmail from the bind
     * button.
     */
    interface Action {
        fun notRemind()

        fun bindEmail()
    }

}
