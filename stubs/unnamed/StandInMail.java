package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Part of the stand-in game server: the mailboxes, reading, sending and deleting mail, and the news categories and items.
 * Mail is kept per account name, as the list entries the client reads (tag 82 in the inbox, 85 in
 * the sent folder) with the body under 79; each folder's copy has its own id (51). The news is this stand-in's
 * own text: the categories (key "0") list news lists (24), which list the items (46).
 */
final class StandInMail implements StandInService {
    /** For each category: its key and title, then the title and text of each item. */
    private static final String[][] NEWS = {
        {"tintuc", "Tin tức", "Khai trương sân chơi cờ", "Sân chơi cờ mở cửa từ hôm nay. Mời các bạn vào bàn và kết bạn mới.",
            "Bảo trì máy chủ", "Máy chủ sẽ bảo trì vào sáng Chủ nhật, từ sáu giờ đến bảy giờ.",
            "Thêm phòng tập chơi", "Mỗi khu vực nay có thêm phòng tập chơi cho người mới."},
        {"sukien", "Sự kiện", "Giải cờ tướng mùa đông", "Giải đấu bắt đầu vào thứ Bảy. Người thắng nhận một nghìn gold.",
            "Tuần lễ cờ vây", "Cả tuần này mỗi ván cờ vây thắng được cộng thêm điểm kinh nghiệm."},
        {"huongdan", "Hướng dẫn", "Cách gửi thư", "Vào Tin thư, chọn Soạn thư mới, điền tên người nhận, tiêu đề và nội dung rồi bấm Gửi.",
            "Cách đổi mật khẩu", "Trên màn hình chính, mở Menu và chọn Đổi mật khẩu."}};
    private final StandInServer server;
    /** Account name (lower case) -> its mail, both folders, newest first. */
    private final Hashtable mailboxes = new Hashtable();
    /** List key (52 or 53 of the request) -> the entries of that list; item key -> the item. */
    private final Hashtable news = new Hashtable();
    private int lastId;

    StandInMail(StandInServer server) {
        this.server = server;
        Vector categories = new Vector();
        news.put("0", categories);
        for (int i = 0; i < NEWS.length; i++) {
            String[] category = NEWS[i];
            Vector items = new Vector();
            categories.addElement(entry(24, category[0], category[1], (category.length / 2 - 1) + " tin"));
            news.put(category[0], items);
            for (int j = 2; j < category.length; j += 2) {
                TlvSet item = entry(46, category[0] + j / 2, category[j], category[1]);
                item.putString(79, category[j + 1]);
                items.addElement(item);
                news.put(item.getString(51), item);
            }
        }
    }

    private static TlvSet entry(int tag, String key, String title, String line) {
        TlvSet entry = new TlvSet(tag);
        entry.putString(51, key);
        entry.putString(73, title);
        entry.putString(74, line);
        return entry;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        TlvSet reply = new TlvSet(packet.tag);
        switch (packet.tag) {
            case 20:
                if (packet.getInt(50) != 1)
                    return false;
                reply.putString(52, packet.getString(52));
                session.reply(page(packet, reply, (Vector) news.get(packet.getString(52))));
                return true;
            case 24:
                reply.putString(53, packet.getString(53));
                session.reply(page(packet, reply, (Vector) news.get(packet.getString(53))));
                return true;
            case 46:
                session.reply(((TlvSet) news.get(packet.getString(51))).copy());
                return true;
            case 80:
                send(session, packet);
                return true;
            case 81:
            case 84:
                Vector folder = new Vector();
                Vector box = box(session.account.name);
                for (int i = 0; i < box.size(); i++) {
                    if (((TlvSet) box.elementAt(i)).tag == packet.tag + 1)
                        folder.addElement(box.elementAt(i));
                }
                reply.putInt(105, folder.size());
                session.reply(page(packet, reply, folder));
                return true;
            case 82:
            case 83:
            case 85:
                box = box(session.account.name);
                for (int i = box.size(); --i >= 0;) {
                    TlvSet mail = (TlvSet) box.elementAt(i);
                    if (!mail.getString(51).equals(packet.getString(51)))
                        continue;
                    if (packet.tag == 83) {
                        box.removeElementAt(i);
                        session.reply(StandInServer.success(83));
                    } else {
                        mail.putInt(80, 1);
                        session.reply(mail.copy());
                    }
                    return true;
                }
                // The client opens any 82/85 reply as a mail, so an unknown one gets only the message.
                if (packet.tag == 83)
                    session.reply(StandInServer.failure(83, "Thư không còn tồn tại"));
                session.reply(StandInLobby.event(2, "Thư không còn tồn tại"));
                return true;
        }
        return false;
    }

    /**
     * Mail to a known account goes to the top of its inbox and of the sender's sent folder; a
     * subject of only spaces is left out.
     */
    private void send(StandInSession session, TlvSet packet) {
        StandInAccount to = (StandInAccount) server.accounts.get(packet.getString(20).toLowerCase());
        if (to == null) {
            String message = "Tài khoản " + packet.getString(20) + " không tồn tại";
            session.reply(StandInServer.failure(80, message));
            session.reply(StandInLobby.event(2, message));
            return;
        }
        box(to.name).insertElementAt(mail(82, session.account, packet, 0), 0);
        box(session.account.name).insertElementAt(mail(85, to, packet, 1), 0);
        TlvSet reply = StandInServer.success(80);
        reply.putString(20, to.name);
        session.reply(reply);
    }

    /** One folder's copy of a mail, as its list entry: other is the sender or the recipient. */
    private TlvSet mail(int tag, StandInAccount other, TlvSet packet, int read) {
        TlvSet mail = new TlvSet(tag);
        mail.putInt(80, read);
        mail.putString(51, String.valueOf(++lastId));
        mail.putString(20, other.name);
        mail.putLong(81, System.currentTimeMillis() / 1000);
        if (packet.getString(73).trim().length() > 0)
            mail.putString(73, packet.getString(73));
        mail.putString(79, packet.getString(79));
        mail.putInt(91, other.avatar);
        mail.putInt(90, StandInArt.VERSION);
        return mail;
    }

    private Vector box(String name) {
        Vector box = (Vector) mailboxes.get(name.toLowerCase());
        if (box == null)
            mailboxes.put(name.toLowerCase(), box = new Vector());
        return box;
    }

    /**
     * The header with the total (62) and the offset (60) asked for, followed by at most 61 entries
     * from that offset.
     */
    private static TlvSet page(TlvSet request, TlvSet header, Vector entries) {
        int offset = request.getInt(60);
        header.putInt(62, entries.size());
        header.putInt(60, offset);
        TlvSet last = header;
        for (int i = offset; i < entries.size() && i < offset + request.getInt(61); i++)
            last = last.next = ((TlvSet) entries.elementAt(i)).copy();
        return header;
    }

    public void loggedIn(StandInSession session) {
    }
}
