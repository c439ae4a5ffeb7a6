/*
 * Fills a ShakeReport from the attachments and form items the user supplied, then hands it to
 * ReportManager. enrich runs its steps in a fixed order: the touch event, custom fields, the first
 * image and first video, the remaining files, picker tags, and finally processing. The find
 * methods are called again while building local files, so the chosen screenshot and video are not
 * repeated in the file list. Custom fields replace the report's list, while local files and tags
 * are appended to what the report already holds; picker items feed both fields and tags.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ShakeFile

class ReportEnricher(
    private val touchTracker: TouchTracker,
    private val reportManager: ReportManager
) {
    fun enrich(
        report: ShakeReport,
        attachments: MutableList<Attachment>? = mutableListOf(),
        items: MutableList<ListItem>? = null
    ) {
        addTouchEvents(report)
        report.customFields = buildCustomFields(items)
        report.localScreenshot = findLocalScreenshot(attachments)
        report.localVideo = findLocalVideo(attachments)
        report.localFiles.addAll(buildLocalFiles(attachments))
        report.tags.addAll(buildTags(items))

        // Processing runs last, so it sees every field set above.
        reportManager.process(report, null)
    }

    /**
     * Returns the editingFile of the first image attachment, or null when the list is null, empty
     * or has no image.
     */
    private fun findLocalScreenshot(attachments: MutableList<Attachment>?): String? {
        attachments?.forEach {
            if (it.isImage) {
                return it.editingFile
            }
        }
        return null
    }

    private fun findLocalVideo(attachments: MutableList<Attachment>?): String? {
        attachments?.forEach {
            if (it.isVideo) {
                return it.editingFile
            }
        }
        return null
    }

    private fun buildLocalFiles(attachments: MutableList<Attachment>?): List<ShakeFile> {
        val files = mutableListOf<ShakeFile>()
        attachments?.forEach {
            // Both finders rescan the whole list for each attachment, and the match is by
            // editingFile path, so any attachment sharing the screenshot's or video's path is
            // dropped. Example: an image a.png, a video b.mp4 and a document c.pdf give screenshot
            // a.png, video b.mp4 and files [c.pdf].
            if (it.editingFile != findLocalScreenshot(attachments) &&
                it.editingFile != findLocalVideo(attachments)
            ) {
                files.add(ShakeFile(it.fileName, it.editingFile))
            }
        }
        return files
    }

    private fun buildCustomFields(items: MutableList<ListItem>?): MutableList<CustomField> {
        val customFields = mutableListOf<CustomField>()
        items?.forEach {
            // Item types other than the four listed are skipped. A failed cast still adds a
            // CustomField whose values are all null.
            when (it.type) {
                "title", "email", "text_input" -> {
                    val textInputItem = it as? TextInputItem
                    customFields.add(
                        CustomField(textInputItem?.label, textInputItem?.value, textInputItem?.hint)
                    )
                }
                "picker" -> {
                    val pickerItem = it as? PickerItem
                    // Assumes selectedIndex is a valid index into options; the selected option's
                    // label becomes the field's third value.
                    val selected = pickerItem?.options?.get(pickerItem.selectedIndex)
                    customFields.add(
                        CustomField(pickerItem?.label, pickerItem?.value, selected?.label)
                    )
                }
            }
        }
        return customFields
    }

    private fun buildTags(items: MutableList<ListItem>?): MutableList<String> {
        val tags = mutableListOf<String>()
        items?.forEach {
            // Each picker adds its selected option's value as a tag. A picker whose cast fails, or
            // whose selected value is null, adds nothing.
            if (it.type == "picker") {
                val pickerItem = it as? PickerItem
                val selected = pickerItem?.options?.get(pickerItem.selectedIndex)?.value
                if (selected != null) {
                    tags.add(selected)
                }
            }
        }
        return tags
    }

    private fun addTouchEvents(report: ShakeReport) {
        // A crash report gets the touch recorded at the crash; any other report gets the most
        // recent touch. Nothing is added when that touch or the activity history is null.
        if (report.isCrashReport) {
            val crashTouchEvent = touchTracker.getCrashTouchEvent()
            val activityHistory = report.activityHistory
            if (crashTouchEvent != null && activityHistory != null) {
                activityHistory.addTouchEvent(crashTouchEvent)
            }
        } else {
            val lastTouchEvent = touchTracker.getLastTouchEvent()
            val activityHistory = report.activityHistory
            if (!report.isCrashReport && lastTouchEvent != null && activityHistory != null) {
                activityHistory.addTouchEvent(lastTouchEvent)
            }
        }
    }
}
