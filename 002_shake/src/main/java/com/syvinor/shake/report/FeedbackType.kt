/*
 * Models a feedback category as an icon, either a literal title or a string resource, and a tag;
 * equals and hashCode cover those four fields, and each constructor stores the hash as id.
 */
package com.syvinor.shake.report

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.syvinor.shake.R

@Keep
class FeedbackType {

    @DrawableRes
    var icon: Int = R.drawable.shake_sdk_ic_feedback_type_other
    var title: String? = null

    @StringRes
    var titleRes: Int = 0
    var tag: String
    var id: Int = 0

    constructor(title: String?, tag: String) {
        this.title = title
        this.tag = tag
        // id is a snapshot taken at construction, so later changes to icon, title, titleRes or tag
        // change hashCode but leave id as it was.
        this.id = hashCode()
    }

    constructor(@StringRes titleRes: Int, tag: String) {
        this.titleRes = titleRes
        this.tag = tag
        this.id = hashCode()
    }

    constructor(@DrawableRes icon: Int, title: String?, tag: String) {
        this.icon = icon
        this.title = title
        this.tag = tag
        this.id = hashCode()
    }

    constructor(@DrawableRes icon: Int, @StringRes titleRes: Int, tag: String) {
        this.icon = icon
        this.titleRes = titleRes
        this.tag = tag
        this.id = hashCode()
    }

    /**
     * id is not compared, so two instances built from the same values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FeedbackType

        if (icon != other.icon) return false
        if (title != other.title) return false
        if (titleRes != other.titleRes) return false
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = icon
        // A null title adds 0 to the hash.
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + titleRes
        result = 31 * result + tag.hashCode()
        return result
    }
}
