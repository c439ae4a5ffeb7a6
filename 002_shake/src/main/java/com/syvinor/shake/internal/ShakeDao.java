/*
 * Data-access contract for the SDK's local store of the current user, chat participants, chat
 * messages, tickets and activity-history events. Most entities can be read once as a List or
 * object, or observed as a kotlinx Flow, and each has insert and delete or clear operations.
 * Tickets carry a synced flag and a last-activity value that can be updated by id. Chat messages
 * can be fetched, updated or looked up by id, and can be read, observed or marked read for a
 * single ticket. Activity history is only appended, listed and cleared.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbChatMessage;
import com.syvinor.shake.internal.data.db.models.DbChatParticipant;
import com.syvinor.shake.internal.data.db.models.DbTicket;
import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.data.db.models.activityHistory.DbActivityHistoryEvent;
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface ShakeDao {

    void insertUser(DbUser user);

    List<DbChatParticipant> getChatParticipants();

    Flow<List<DbChatParticipant>> observeChatParticipants();

    void insertChatParticipants(List<DbChatParticipant> participants);

    void deleteAllChatParticipants();

    void insertChatMessage(DbChatMessage message);

    void updateChatMessage(String messageId, DbChatMessage message);

    List<DbChatMessage> getAllChatMessages();

    Flow<List<DbChatMessage>> observeChatMessages();

    List<DbChatMessage> getChatMessagesForTicket(String ticketId);

    Flow<List<DbChatMessage>> observeChatMessagesForTicket(String ticketId);

    void markChatMessagesAsRead(String ticketId);

    void insertChatMessages(List<DbChatMessage> messages);

    void deleteAllChatMessages();

    DbChatMessage getChatMessage(String messageId);

    void insertTickets(List<DbTicket> tickets);

    List<DbTicket> getTickets();

    List<DbTicket> getUnsyncedTickets();

    Flow<List<DbTicket>> observeTickets();

    void updateTicketLastActivity(String id, String lastActivity);

    void updateSyncedState(String id, boolean synced);

    Flow<DbTicket> observeTicket(String ticketId);

    DbTicket getTicket(String ticketId);

    void deleteTicket(String ticketId);

    void deleteAllTickets();

    void deleteTickets(List<String> ticketIds);

    Flow<DbUser> observeUser();

    DbUser getUser();

    void deleteUser();

    List<DbActivityHistoryEvent> getActivityHistory();

    void clearActivityHistory();

    void insertActivityEvent(ActivityHistoryEvent event);
}
