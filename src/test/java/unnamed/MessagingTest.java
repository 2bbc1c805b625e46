/*
 * Checks how messages reach chats in the shared running program. A message to the own uin 1000
 * shows as sent and then received, with a popup and two history log lines. Queued events land in
 * the chats of 2000, 3000 and 4000, and the notification mode decides whether an Alert appears. A
 * send while disconnected leaves an error in the active chat. The helpers find contacts and chats
 * through the roster, with an empty second argument to getContact.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessagingTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    static Object contact(int uin) throws Exception {
        return Emu.call(Emu.call("jimm.Jimm", "getRoster"), "getContact", uin, "");
    }

    static Object chat(int uin) throws Exception {
        return Emu.call(Emu.call("jimm.Jimm", "getRoster"), "getChat", contact(uin));
    }

    static String text(Object chat, int entry) throws Exception {
        return (String) Emu.call(chat, "getText", 0, false, entry);
    }

    static Vector entries(Object chat) throws Exception {
        return (Vector) Emu.call(chat, "getEntries");
    }

    @Test
    public void aMessageToTheOwnUinShowsAsSentAndComesBackWithANotification() throws Exception {
        Object me = contact(1000);
        Object chat = chat(1000);
        Emu.call(chat, "activate", false, me);
        int n = entries(chat).size();
        Emu.call("unnamed.Storage", "send", "hello there", me);
        // Makes one more round trip through the event thread before the entries are counted.
        Emu.sync();
        assertEquals(n + 2, entries(chat).size());
        assertFalse((Boolean) Emu.call(entries(chat).elementAt(n), "isIncoming"));
        assertTrue((Boolean) Emu.call(entries(chat).elementAt(n + 1), "isIncoming"));
        // Both entries read "me (hh:mm): " followed by a newline and the text.
        assertTrue(text(chat, n).matches("me \\(\\d\\d:\\d\\d\\): \nhello there"));
        assertTrue(text(chat, n + 1).matches("me \\(\\d\\d:\\d\\d\\): \nhello there"));
        assertEquals("Popup", Emu.screen().getClass().getSimpleName());
        Emu.call(me, "setTyping", true);
        // Setting typing pushes tickerUntil past the current tick count.
        assertTrue((Integer) Emu.get(chat, "tickerUntil") > (Integer) Emu.call("unnamed.Display", "getTicks"));
        Vector log = (Vector) Emu.call("unnamed.HistoryLog", "read", "1000");
        // The sent and the received message are the last two log lines.
        assertTrue(((String) log.elementAt(log.size() - 2)).endsWith("): hello there"));
        assertTrue(((String) log.lastElement()).endsWith("): hello there"));
    }

    @Test
    public void queuedEventsArriveOfflineInTheirChats() throws Exception {
        Object alice = chat(2000);
        assertTrue(text(alice, 0).endsWith("\nHello, are you there?"));
        // Queued messages carry a date as well as a time in their header.
        assertTrue(text(alice, 0).matches("alice \\(\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d\\): [\\s\\S]*"));
        assertTrue(text(alice, 1).contains("url: http://example.org/news"));
        assertTrue((Boolean) Emu.call(entries(alice).elementAt(1), "hasUrl"));
        assertTrue(text(alice, 2).endsWith("K7maintenance tonightS5"));
        assertTrue(text(alice, 3).endsWith("K7S5"));
        Object bob = chat(3000);
        assertTrue(text(bob, 0).endsWith("M83000"));
        assertTrue(text(bob, 1).endsWith("3000F8Please add me"));
        assertTrue((Boolean) Emu.call(contact(3000), "hasState", 4));
        assertTrue(text(chat(4000), 0).endsWith("L34000."));
        assertFalse((Boolean) Emu.call(contact(4000), "hasFlag", 2));
    }

    @Test
    public void theNotificationRuleAndMuteDecideTheAlert() throws Exception {
        Object me = contact(1000);
        Emu.call(Emu.call("jimm.Jimm", "getRoster"), "show");
        // With setting 84 = "1", mode 2 for uin 1000 shows no Alert, while mode 1 shows one whose
        // text ends with "]\nloud".
        Emu.setting(84, "1");
        Emu.call("unnamed.Notifier", "setMode", "1000", 2);
        Emu.call("unnamed.Storage", "send", "muted", me);
        Emu.sync();
        assertFalse(Emu.current() instanceof Alert);
        Emu.call("unnamed.Notifier", "setMode", "1000", 1);
        Emu.call("unnamed.Storage", "send", "loud", me);
        Emu.sync();
        assertTrue(((Alert) Emu.current()).getString().endsWith("]\nloud"));
    }

    @Test
    public void aSendWhileDisconnectedIsShownInTheActiveChat() throws Exception {
        Object me = contact(1000);
        Object chat = chat(1000);
        Emu.call(chat, "activate", false, me);
        // connect(1) in finally reconnects even if the command throws, so later tests in this
        // shared program run connected.
        Emu.call("unnamed.Connection", "disconnect");
        try {
            Emu.call(chat, "commandAction", Emu.get("unnamed.ChatScreen", "infoCommand"), null);
        } finally {
            Emu.call("unnamed.Connection", "connect", 1);
        }
        Vector entries = entries(chat);
        // The failed send is reported as the last entry of the active chat.
        assertTrue(text(chat, entries.size() - 1).endsWith("error not connected"));
    }
}
