/*
 * Fills a ShakeReport from form items and attachments, then hands it to the report sender.
 * attachToReport adds the tracked touch event, turns tagged items into custom fields and tags, and
 * splits attachments into the first image as screenshot, the first video, and the remaining files.
 * The private helpers only scan the given lists, and only attachToReport and addTouchEvents change
 * the report.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ShakeFile

internal class ReportEnricher(
    private val touchTracker: TouchEventHandler,
    private val reportSender: ReportSender
) {
    /**
     * Null items give an empty custom-field list and no tags. Custom fields are replaced, while
     * tags and local files are appended, so enriching the same report twice duplicates them.
     */
    fun attachToReport(
        shakeReport: ShakeReport,
        attachments: List<Attachment>? = null,
        items: List<TaggedItem>? = null
    ) {
        addTouchEvents(shakeReport)

        // Custom fields
        shakeReport.customFields = toCustomFields(items)

        // Attachments; without a list (a saved crash sent as it is) the report keeps its own.
        if (attachments != null) {
            shakeReport.localScreenshot = firstImagePath(attachments)
            shakeReport.localVideo = firstVideoPath(attachments)
            shakeReport.localFiles.addAll(otherFiles(attachments))
        }

        // Tags
        val extractedTags = extractTags(items)
        shakeReport.tags.addAll(extractedTags)

        reportSender.sendReport(shakeReport, null)
    }

    /**
     * Returns the editingFile path of the first image, or null if there is none; for example,
     * [pdf, img1, img2] gives img1's path.
     */
    private fun firstImagePath(attachments: List<Attachment>?): String? {
        if (attachments != null) {
            for (a in attachments) {
                if (a.isImage()) {
                    return a.editingFile
                }
            }
        }
        return null
    }

    private fun firstVideoPath(attachments: List<Attachment>?): String? {
        if (attachments != null) {
            for (a in attachments) {
                if (a.isVideo()) {
                    return a.editingFile
                }
            }
        }
        return null
    }

    /**
     * Files are compared by editingFile path, so any attachment sharing the path of the first
     * image or first video is left out. For example, [img1, img2, vid1, doc] yields img2 and doc.
     */
    private fun otherFiles(attachments: List<Attachment>?): MutableList<ShakeFile> {
        val others: MutableList<ShakeFile> = mutableListOf()
        if (attachments != null) {
            for (a in attachments) {
                if (a.editingFile != firstImagePath(attachments) &&
                    a.editingFile != firstVideoPath(
                        attachments
                    )
                ) {
                    others.add(ShakeFile(a.fileName, a.editingFile))
                }
            }
        }
        return others
    }

    /**
     * Only the tags "text_input", "title", "email" and "picker" produce fields, and items with any
     * other tag are skipped.
     */
    private fun toCustomFields(items: List<TaggedItem>?): MutableList<CustomField> {
        val fields: MutableList<CustomField> = mutableListOf()
        if (items != null) {
            for (tagged in items) {
                when (tagged.tag) {
                    "text_input", "title", "email" -> {
                        // If an item carries one of these tags but is not an InputItem, a field
                        // with null tag, key and value is still added. The field's value is in its
                        // hint.
                        val input = tagged as? InputItem
                        fields.add(CustomField(input?.tag, input?.key, input?.hint))
                    }
                    "picker" -> {
                        val picker = tagged as? PickerComponent
                        val pickerItems = picker?.items
                        val selected = if (picker != null && pickerItems != null)
                            // selectedIndex must lie within the picker's items, because an index
                            // out of range throws IndexOutOfBoundsException.
                            pickerItems[picker.selectedIndex]
                        else
                            null
                        // For a picker, the field key is the picker's title and the value is the
                        // selected option's key.
                        fields.add(CustomField(picker?.tag, picker?.title, selected?.key))
                    }
                }
            }
        }
        return fields
    }

    /**
     * Each picker adds its selected option's tag when it has one; for example, two pickers where
     * only one selection carries a tag yield one tag.
     */
    private fun extractTags(items: List<TaggedItem>?): MutableList<String> {
        val tags: MutableList<String> = ArrayList()
        if (items != null) {
            for (tagged in items) {
                if (tagged.tag == "picker") {
                    val picker = tagged as? PickerComponent
                    val pickerItems = picker?.items
                    val selected = if (picker != null && pickerItems != null)
                        pickerItems[picker.selectedIndex]
                    else
                        null
                    val tagValue = selected?.tag
                    if (tagValue != null) {
                        tags.add(tagValue)
                    }
                }
            }
        }
        return tags
    }

    // Adds the tracked touch event to the report's activity history
    private fun addTouchEvents(report: ShakeReport) {
        // A crash report gets the touch event tracked at crash time, and other reports get the
        // pending one. Nothing is added when the report has no activity history.
        val isCrash = report.isCrashReport
        if (isCrash) {
            val touchEvent = touchTracker.crashTouchEvent
            if (touchEvent != null) {
                report.activityHistory?.addTouchEvent(touchEvent)
            }
        } else {
            val touchEvent = touchTracker.pendingTouchEvent
            if (!isCrash && touchEvent != null) {
                report.activityHistory?.addTouchEvent(touchEvent)
            }
        }
    }
}
