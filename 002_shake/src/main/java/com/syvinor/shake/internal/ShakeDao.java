package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbChatMessage;
import com.syvinor.shake.internal.data.db.models.DbTicket;
import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the stored user, chat messages, tickets and activity history. Flow methods emit
 * updates as the stored data changes; the List methods return a single read.
 */
public interface ShakeDao {

    void insertUser(DbUser user);

    List getUsers();

    void insertChatMessage(DbChatMessage message);

    void updateChatMessage(String messageId, DbChatMessage message);

    List getChatMessages();

    Flow observeChatMessages();

    List getChatMessagesForTicket(String ticketId);

    Flow observeChatMessagesForTicket(String ticketId);

    void insertChatMessages(List messages);

    void deleteAllChatMessages();

    DbChatMessage getChatMessage(String messageId);

    void insertTickets(List tickets);

    List getTickets();

    Flow observeTickets();

    /**
     * The second argument is the value written to the ticket field; its name says state.
     */
    void updateTicketField(String id, String state);

    void updateSyncedState(String id, boolean synced);

    Flow observeTicket(String ticketId);

    DbTicket getTicket(String ticketId);

    void deleteTicket(String ticketId);

    void deleteAllTickets();

    void deleteTickets(List tickets);

    Flow observeUser();

    DbUser getUser();

    void deleteUser();

    Flow observeActivity();

    List getActivityHistory();

    void clearActivityHistory();

    void insertActivityEvent(ActivityHistoryEvent event);
}
