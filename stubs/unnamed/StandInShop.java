package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Part of the stand-in game server: the avatar and item shop, a user's assets, and top-up.
 * The goods are this stand-in's own: shop categories 2 (Avatar) and 3 (Vật phẩm) list shops (25,
 * 26) of goods whose id is also their image key. What each account owns is kept by account name
 * as the asset list entries (41 avatar, 43 item); gold and the current avatar are the account's.
 * Top-up is billing, which this stand-in does not do: a card always comes back unpaid.
 */
final class StandInShop implements StandInService {
    /** The shops: category (2 Avatar, 3 Vật phẩm), key, title and second line. */
    private static final String[][] SHOPS = {
        {"2", "nam", "Avatar nam", "Gương mặt nam"}, {"2", "nu", "Avatar nữ", "Gương mặt nữ"},
        {"3", "bua", "Bùa", "Bùa đeo trong bàn chơi"}};
    /** The goods: shop key, id (also the image key), name, price and days. */
    private static final String[][] GOODS = {
        {"nam", "2001", "Chàng trai", "3000", "30"}, {"nam", "2002", "Ông đồ", "5000", "30"},
        {"nu", "2101", "Cô gái", "3000", "30"}, {"nu", "2102", "Bà tiên", "200000", "60"},
        {"bua", "3001", "Bùa may mắn", "1000", "7"}, {"bua", "3002", "Bùa hộ mệnh", "2000", "1"}};
    /** StandInAccount's first avatar, the one a user falls back to. */
    private static final int NO_AVATAR = 1001;
    private final StandInServer server;
    /** Account name (lower case) -> Vector of the asset list entries it owns. */
    private final Hashtable assets = new Hashtable();

    StandInShop(StandInServer server) {
        this.server = server;
    }

    public boolean handle(StandInSession session, TlvSet packet) {
        TlvSet reply = new TlvSet(packet.tag);
        StandInAccount account = session.account;
        Vector owned = account == null ? null : owned(account.name.toLowerCase());
        String id = packet.has(51) ? packet.getString(51) : null;
        int i;
        switch (packet.tag) {
            case 20:
                if (packet.getInt(50) != 2 && packet.getInt(50) != 3)
                    return false;
                reply.putString(52, packet.getString(52));
                for (i = 0; i < SHOPS.length; i++) {
                    if (SHOPS[i][0].equals(packet.getString(50)))
                        append(reply, entry(packet.getInt(50) == 2 ? 25 : 26, SHOPS[i][1], SHOPS[i][2], SHOPS[i][3]));
                }
                break;
            case 25:
            case 26:
                for (i = 0; i < GOODS.length; i++) {
                    if (GOODS[i][0].equals(packet.getString(53))) {
                        TlvSet good = entry(packet.tag == 25 ? 40 : 42, GOODS[i][1], GOODS[i][2], shop(GOODS[i][0])[3]);
                        good.putInt(76, Integer.parseInt(GOODS[i][3]));
                        good.putInt(77, Integer.parseInt(GOODS[i][4]));
                        append(reply, good);
                    }
                }
                break;
            case 40:
            case 42:
                String[] good = good(id);
                int price = Integer.parseInt(good[3]);
                if (account.gold < price) {
                    refuse(session, "Bạn không đủ tiền để mua " + good[2]);
                    return true;
                }
                account.gold -= price;
                long expiry = System.currentTimeMillis() / 1000 + Integer.parseInt(good[4]) * 86400L;
                TlvSet asset = entry(packet.tag + 1, id, good[2], shop(good[0])[2]);
                asset.putInt(84, price);
                asset.putLong(83, expiry);
                owned.removeElement(find(owned, id));
                owned.addElement(asset);
                reply.putInt(100, 0);
                reply.putLong(84, price);
                reply.putLong(83, expiry);
                break;
            case 41:
            case 43:
                TlvSet sold = find(owned, id);
                if (sold == null) {
                    refuse(session, String.valueOf(NO_AVATAR).equals(id) ? "Không bán được avatar mặc định" : "Bạn không có món này");
                    return true;
                }
                owned.removeElement(sold);
                account.gold += sold.getInt(84);
                if (String.valueOf(account.avatar).equals(id))
                    account.avatar = NO_AVATAR;
                reply.putInt(100, 0);
                reply.putString(51, id);
                reply.putLong(84, sold.getInt(84));
                break;
            case 44:
                if (find(owned, id) == null && !String.valueOf(NO_AVATAR).equals(id)) {
                    refuse(session, "Bạn không có avatar này");
                    return true;
                }
                account.avatar = Integer.parseInt(id);
                reply.putInt(100, 0);
                reply.putString(51, id);
                break;
            case 17:
                reply.putString(85, String.valueOf(account.avatar));
                reply.putString(86, String.valueOf(NO_AVATAR));
                account.putHeader(reply, "gold");
                for (i = 0; i < owned.size(); i++)
                    append(reply, ((TlvSet) owned.elementAt(i)).copy());
                // the default avatar is listed last, to be used again; it has no price and does not run out
                TlvSet none = entry(41, String.valueOf(NO_AVATAR), "Mặc định", "Avatar");
                none.putInt(84, 0);
                none.putLong(83, 4102444800L);
                append(reply, none);
                break;
            case 50:
                TlvSet sms = new TlvSet(51);
                sms.putString(73, "Nạp qua tin nhắn");
                sms.putString(162, "15.000đ được 10000 gold");
                sms.putString(160, "NAP " + account.name);
                sms.putString(161, "8785");
                append(reply, sms);
                TlvSet card = new TlvSet(52);
                card.putString(73, "Nạp thẻ cào");
                card.putByte(152, 1);
                append(reply, card);
                break;
            case 52:
                refuse(session, "Nạp thẻ không thành công: thẻ " + packet.getString(150) + " chưa được thanh toán");
                return true;
            default:
                return false;
        }
        session.reply(reply);
        return true;
    }

    /**
     * A shop (25, 26 with its key as id) or a good, as the client's rows read them: id 51, title
     * 73 and name 75, second line 74 (a good's is its shop's), and for goods their image.
     */
    private static TlvSet entry(int tag, String id, String title, String line) {
        TlvSet entry = new TlvSet(tag);
        entry.putString(51, id);
        entry.putString(73, title);
        entry.putString(74, line);
        if (tag >= 40) {
            entry.putString(75, title);
            entry.putInt(91, Integer.parseInt(id));
            entry.putInt(90, StandInArt.VERSION);
        }
        return entry;
    }

    private static void append(TlvSet list, TlvSet entry) {
        while (list.next != null)
            list = list.next;
        list.next = entry;
    }

    private static String[] shop(String key) {
        for (int i = 0; i < SHOPS.length; i++) {
            if (SHOPS[i][1].equals(key))
                return SHOPS[i];
        }
        return null;
    }

    private static String[] good(String id) {
        for (int i = 0; i < GOODS.length; i++) {
            if (GOODS[i][1].equals(id))
                return GOODS[i];
        }
        return null;
    }

    private Vector owned(String name) {
        if (assets.get(name) == null)
            assets.put(name, new Vector());
        return (Vector) assets.get(name);
    }

    private static TlvSet find(Vector owned, String id) {
        for (int i = 0; i < owned.size(); i++) {
            if (((TlvSet) owned.elementAt(i)).getString(51).equals(id))
                return (TlvSet) owned.elementAt(i);
        }
        return null;
    }

    /** The server's message box (event 1000, kind 2): how a refused request is answered. */
    private static void refuse(StandInSession session, String message) {
        session.reply(StandInLobby.event(2, message));
    }

    public void loggedIn(StandInSession session) {
    }
}
