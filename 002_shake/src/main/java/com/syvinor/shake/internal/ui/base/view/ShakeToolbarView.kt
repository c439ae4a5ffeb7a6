/*
 * Material toolbar that tints its navigation icon, overflow icon and menu item icons with the
 * theme's text color. Tinting runs at construction and again after each inflateMenu. Without that
 * second run, menu items inflated after construction would keep their original colors.
 */
package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.internal.ComponentRegistry

internal class ShakeToolbarView : MaterialToolbar {

    constructor(context: Context) : super(context) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyTheme()
    }

    private fun applyTheme() {
        // Returning early with no loader leaves every icon untinted. This includes items added
        // through inflateMenu later.
        val theme = ComponentRegistry.getShakeThemeLoader() ?: return

        val textColor = theme.getTextColor()

        // Navigation icon
        setNavigationIconTint(textColor)

        // Overflow icon (three dots menu)
        overflowIcon?.let { icon ->
            icon.setTintList(ColorStateList.valueOf(textColor))
        }

        // Menu item icons (for inflated toolbar menus)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Items without an icon are skipped.
            item.icon?.let { icon ->
                DrawableCompat.setTint(icon, textColor)
            }
        }
    }

    /**
     * super must run first, because applyTheme only tints items that are already in the menu.
     */
    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        applyTheme()
    }
}
