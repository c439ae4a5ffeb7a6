/*
 * Maps a possibly null DbUser to a domain User, replacing anything missing with defaults: id 0,
 * userId and endUserId empty strings, metadata an empty map, and synced false. A null input
 * therefore yields a fully defaulted User rather than null.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.domain.models.User;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class UserMapper {
    public User toUser(DbUser dbUser) {
        User user = new User();
        user.setId(dbUser != null ? dbUser.getId() : 0);
        String userId = dbUser != null ? dbUser.getUserId() : null;
        user.setUserId(userId != null ? userId : "");
        String endUserId = dbUser != null ? dbUser.getEndUserId() : null;
        user.setEndUserId(endUserId != null ? endUserId : "");
        Map metadata = dbUser != null ? dbUser.getMetadata() : null;
        user.setMetadata(
                metadata != null ? metadata : MapsKt.emptyMap()
        );
        user.setSynced(dbUser != null ? dbUser.isSynced() : false);

        return user;
    }
}
