package com.syvinor.shake.internal.data.db.models.activityHistory

/**
 * Activity history event model used in database.
 */
class DbActivityHistoryEvent {
    /**
     * All fields stay null until the database row is mapped in, so readers must handle null.
     */
    var id: Int? = null

    var data: String? = null

    var type: String? = null

    var timestamp: String? = null
}
