/*
 * Runs the client side of the game: init decrypts a bundled config resource and reads saved
 * records to pick the host, server address and name, then shows the login screen. connect builds
 * login-style packets and either sends them at once or parks them until the server's key packet
 * (tag 0) arrives in onUnhandled. onUnhandled and handleEvent route incoming server packets and
 * local UI actions by tag, and onError turns connector error codes into host retries or message
 * boxes. Game resources are queued for download before login finishes or a table is joined.
 * paintContent draws shared static overlay state: a scrolling marquee, floating amount texts and a
 * queue of sliding speech bubbles.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameClient extends GameEngine {

    /**
     * Loaded from a saved record in init; the static block starts it at 0.
     */
    public static byte region;
    private String serverListUrl;
    /**
     * Marquee text set by handleClientEvent sub-type 0 and drawn by paintContent; scrollRepeats
     * counts the passes still to draw.
     */
    private static String scrollText;
    /**
     * Speech bubbles drawn one at a time by paintContent; the head stays until it has slid back
     * out.
     */
    private static final ObjectQueue bubbleQueue;
    private static final ObjectList floatingTexts;
    private static int scrollTextWidth;
    private static int scrollX;
    private static int scrollRepeats;
    /**
     * Set to 10 seconds after the last frame time when a login response succeeds.
     */
    public long nextCheckTime;
    /**
     * Time at which a bubble that has settled on screen starts sliding out, 3.5 seconds after it
     * reached y 0.
     */
    private long idleDeadline2;
    /**
     * Indexed by game id minus 20 in joinTable, so game id 21 uses entry 1; onStop marks every
     * entry expired.
     */
    private static int[] gameResourceIds = {-1911327992, -549092553, -549092553, -797182956, -549092553};
    private NotificationScreen notifications;
    /**
     * Screen that was current right after an invite box opened; a further invite is dropped while
     * that screen is still current, and a table-join reply clears it.
     */
    private SoftKeyScreen lastInvite;
    /**
     * Cleared once the user confirms ignoring all invites (tag 13), set again when a login
     * response leads to the menu.
     */
    private boolean inviteEnabled = true;
    /**
     * Position of the next host in serverList to try on error -5; it only moves forward.
     */
    private int serverIndex;
    private ObjectList serverList;
    /**
     * A packet built by connect while disconnected, and its notice text; onUnhandled tag 0 sends
     * and clears both.
     */
    private TlvSet pendingPacket;
    private String pendingTarget;
    public static String serverName;
    public static String serverAddress;
    /**
     * True while a login, or the resource download it started, is still outstanding; tag 6 uses it
     * to open the menu once the main resource arrives.
     */
    private boolean loginPending;
    /**
     * When true, paintContent slides the head bubble up and off the screen.
     */
    private boolean dialogOpen;
    /**
     * While true, paintContent skips the marquee; set via setBusy.
     */
    private static boolean paused2;

    public final void init() {
        GameStore.load();
        // placeholder for the config resource key
        XteaCipher cipher = new XteaCipher(new byte[16]);
        ByteBuffer buf = ImageResources.openResource("/c.ion");
        // decrypt returns the offset where the plain text starts; the ';'-separated fields are
        // read in fixed order: default host, server address, server name, server list URL.
        int start = cipher.decrypt(buf.buffer, 0, buf.remaining());
        Tokenizer tok = new Tokenizer(new String(buf.buffer, start, buf.remaining() - start), ';');
        String defaultHost = tok.nextToken();
        serverAddress = tok.nextToken();
        serverName = tok.nextToken();
        serverListUrl = tok.nextToken();
        // A host saved after an earlier successful connect (onError code 10) takes priority over
        // the config's default host.
        buf = GameStore.loadRecord(-1996252313);
        NetworkClient netClient = new NetworkClient(buf != null ? new String(buf.toArray()) : defaultHost);
        setScreen(netClient);
        ByteBuffer addrBuf;
        // A server address saved from a login redirect (tag 26) replaces the config value.
        if ((addrBuf = GameStore.loadRecord(-290620250)) != null) {
            serverAddress = new String(addrBuf.buffer, addrBuf.getPosition(), addrBuf.remaining());
        }
        ByteBuffer regionBuf;
        if ((regionBuf = GameStore.loadRecord(-519991251)) != null) {
            region = regionBuf.readByte();
        }
        ImageResources.loadHudImages();
        notifications = new NotificationScreen();
        // The login screen is created last, after the HUD images and the notification screen it
        // may use already exist.
        new LoginScreen(this);
    }

    /**
     * Also publishes the client as ImageResources.loader, so resource requests go through the same
     * connection as the engine's screen.
     */
    public final void setScreen(NetworkClient netClient) {
        super.setScreen(netClient);
        ImageResources.loader = netClient;
    }

    /**
     * With good set, fills in the username, the password (MD5 hex for login tag 5, plain text
     * otherwise) and device details; the fixed tag 10 and the app-property tags 6 and 5 are always
     * added. Without a connection the packet waits for the key packet; otherwise it goes out now
     * and msg is shown with action -25, which handleEvent turns into disconnect and a return to
     * login.
     */
    public final void connect(TlvSet packet, String msg, boolean good) {
        if (good) {
            packet.putTagged(20, LoginScreen.savedUsername);
            // Only the login packet (tag 5) marks loginPending, which onUnhandled tag 5 clears.
            if (packet.tag == 5) {
                loginPending = true;
                packet.putTagged(21, Md5Hasher.md5Hex(LoginScreen.savedPassword));
            } else {
                packet.putTagged(22, LoginScreen.savedPassword);
            }
            packet.putTagged(11, GameEngine.getPlatformName());
            packet.putByte(12, (byte) 0);
            packet.putShort(14, SoftKeyScreen.screenWidth);
            packet.putShort(15, SoftKeyScreen.baseSize);
            packet.putTagged(7, serverName);
            packet.putTagged(13, "vi");
        }
        packet.putTagged(10, "ashr46546");
        packet.putTagged(6, GameEngine.gameEngineImpl.getAppProperty("subprovider"));
        packet.putTagged(5, GameEngine.gameEngineImpl.getAppProperty("dtid"));
        if (!screen.isConnected()) {
            // keep the packet until the session key arrives
            screen.startConnecting();
            pendingTarget = msg;
            pendingPacket = packet;
            MessageBox.showNotice("Đang kết nối tới server");
            return;
        }
        screen.sendNow(packet);
        MessageBox.showNoticeAction(msg, new TlvSet(-25));
    }

    /**
     * Codes come from the connector thread and other callers: -5 tries the next host from a lazily
     * loaded list, -4 logs in again, 10 is a successful connect, and the rest show msg in a box;
     * -6 and an exhausted host list end in a close box that exits the app.
     */
    public final void onError(byte code, String msg, Throwable th) {
        System.out.println(new StringBuffer().append("type:").append(code).append(" message:").append(msg).toString());
        if (th != null) {
            System.out.println(new StringBuffer().append("detail:").append(th.getMessage()).toString());
            th.printStackTrace();
        }
        switch (code) {
            case -6:
                break;
            case -5:
                // The list is downloaded only once per client; later -5 errors keep walking the
                // same list.
                if (serverList == null) {
                    loadServerList();
                }
                // try the next host from the server list
                if (serverIndex < serverList.getSize()) {
                    String host = (String) serverList.get(serverIndex++);
                    screen.setHost(host);
                    while (!screen.startConnecting()) {
                    }
                    MessageBox.showNotice("Đang đổi địa chỉ IP");
                    return;
                }
                break;
            case -4:
                // connect shows its own notice; this call then replaces it with the error text and
                // the disconnect action.
                connect(new TlvSet(5), "Đang đăng nhập", true);
                MessageBox.showNoticeAction(msg, new TlvSet(-25));
                return;
            case -3:
                // Outside the login screen, -3 falls through to the plain message of -2 and -1.
                if (getRootScreen() instanceof LoginScreen) {
                    MessageBox.showWithClose(msg, new TlvSet(-114));
                    return;
                }
            case -2:
            case -1:
                MessageBox.showMessage(msg);
            default:
                return;
            case 10:
                // A tag 0 packet with byte 1 starts the key exchange answered by onUnhandled tag
                // 0, and the host that worked is saved for the next init.
                TlvSet packet = new TlvSet(0);
                packet.putByte(1, (byte) 1);
                screen.sendNow(packet);
                GameStore.saveRecord(-1996252313, screen.getHost().getBytes(), (byte) 1);
                return;
        }
        // The read-only -3 packet makes handleEvent destroy the app instead of asking again, so
        // closing this box exits.
        MessageBox.showWithClose(msg, new TlvSet(-3).markReadOnly());
    }

    /**
     * Downloads the URL read in init and adds one trimmed host per line; an empty reply leaves the
     * list empty, so error -5 goes straight to the exit box.
     */
    private void loadServerList() {
        serverList = new ObjectList(10);
        ByteBuffer buf = NetworkClient.download(serverListUrl);
        if (buf.remaining() > 0) {
            Tokenizer tok = new Tokenizer(new String(buf.buffer, 0, buf.remaining()), '\n');
            String line;
            while ((line = tok.nextToken()) != null) {
                serverList.add(line.trim());
            }
        }
    }

    /**
     * Marks the main resource and every game resource expired, the same ids that login and
     * joinTable test with isExpired, then saves the store and disconnects.
     */
    public final void onStop() {
        GameStore.expire(-840228975);
        for (int index = gameResourceIds.length; --index >= 0;) {
            GameStore.expire(gameResourceIds[index]);
        }
        GameStore.saveAll();
        screen.disconnect((byte) 0, null);
    }

    protected final void paintSplash(Graphics g, int width, int height) {
        g.setColor(9505792);
        g.fillRect(0, 0, width, height);
        Image topBanner = ImageResources.createImageFromPath("loading_khomtre");
        Image logo = ImageResources.createImageFromPath("logo");
        Image crest = ImageResources.createImageFromPath("king");
        // Anchor 17 is HCENTER|TOP, so banner and logo are centred and stacked; anchor 6 is
        // LEFT|VCENTER, placing the crest 67 px right of the logo's left edge and on its middle
        // line. With width 240 and logo width 100 the crest's x is 120 + 67 - 50 = 137.
        int centerX = width >> 1;
        int bannerHeight = topBanner.getHeight();
        g.drawImage(topBanner, centerX, 0, 17);
        g.drawImage(logo, centerX, bannerHeight, 17);
        g.drawImage(crest, centerX + 67 - (logo.getWidth() >> 1), bannerHeight + (logo.getHeight() >> 1), 6);
    }

    /**
     * Packets with tag 998 are also passed to the notification screen; tag 999 picks the sub-type,
     * and unknown values do nothing more.
     */
    public final void handleClientEvent(TlvSet packet) {
        if (packet.has(998)) {
            notifications.addMessage(packet);
        }
        switch (packet.getInt(999)) {
            case 0:
                scrollText = packet.getString(101);
                scrollTextWidth = ImageResources.normalFont.getTextWidth(scrollText);
                // The first pass starts at mid-screen and scrollRepeats is 2, so the text crosses
                // one and a half screen widths before it stops.
                scrollX = SoftKeyScreen.screenWidth >> 1;
                scrollRepeats = 2;
                break;
            case 1:
                String txt = packet.getString(101);
                String caption = packet.getString(551);
                SpeechBubble bubble = new SpeechBubble(txt, caption, packet.getInt(95), packet.getInt(96));
                bubble.color = 4729111;
                bubble.fillColor = 16379313;
                bubble.outlineColor = 16772352;
                MessageBox.showCustom(bubble, null, null, null, null, "Đóng", null);
                screen.sendNow(null);
                break;
            case 2:
                MessageBox.showMessage(packet.getString(101));
                break;
            case 3:
                SpeechBubble sb = new SpeechBubble(packet.getString(101));
                sb.fillColor = 7478035;

                sb.color = 15726350;
                // Bubbles may be up to three quarters of the screen wide, 180 px on a 240 px
                // screen, and sit flush with the right edge.
                int maxWidth = (SoftKeyScreen.screenWidth * 3) >> 2;
                int width = sb.getMeasuredWidth(maxWidth);
                int height = sb.getMeasuredHeight(maxWidth);
                // starts above the screen and slides in
                sb.setBounds(SoftKeyScreen.screenWidth - width, -height, width, height);
                bubbleQueue.add(sb);
                // Resets the slide-out flag so a bubble reaching the queue head slides in first.
                dialogOpen = false;
                break;
            case 4:
                String title = packet.getString(101);
                String body = packet.getString(551);
                SpeechBubble bubbleDialog = new SpeechBubble(title, body);
                bubbleDialog.color = 16181513;
                bubbleDialog.fillColor = 4068115;
                bubbleDialog.outlineColor = 16446361;
                MessageBox.showCustom(bubbleDialog, null, null, null, null, "Đóng", null);
                break;
            case 6:
                gameEngineImpl.pushScreen(new ResultScreen(packet, packet.getInt(990)));
                break;
            case 7:
                gameEngineImpl.pushScreen(new ResultScreen(packet));
                break;
        }
    }

    /**
     * Server replies by packet tag. Tag 0 carries the session key, 5 the login result, 6 a
     * resource record, and 250 the table-join result. Tag 255 is an invite, 800 a forced logout,
     * and 1000 a client event for handleClientEvent.
     */
    public final void onUnhandled(TlvSet packet) {
        TlvSet loginPkt;
        int recordId;
        byte[] body;
        long amount;
        switch (packet.tag) {
            case 0:
                // The cipher must be installed before the parked packet is sent, since that packet
                // was built for the keyed session.
                NetworkClient.setCipher(new XteaCipher(packet.getBytes(2)));
                screen.sendNow(pendingPacket);
                MessageBox.showNotice(pendingTarget);
                pendingPacket = null;
                pendingTarget = null;
                break;
            case 5:
                loginPkt = packet;
                // Tag 25 turns the reply into a confirm box whose accept action has tag -125 and
                // whose alternative exits the app.
                if (loginPkt.has(25)) {
                    loginPkt.tag = -125;
                    MessageBox.showConfirm(loginPkt.getString(101), loginPkt, new TlvSet(-3).markReadOnly(), 0);
                } else if (loginPkt.getInt(100) == 0) {
                    boolean downloading = false;
                    notifications.setFilter(LoginScreen.savedUsername);
                    // request every missing resource the main one depends on
                    if (GameStore.isExpired(-840228975)) {
                        downloading = true;
                        if (GameStore.isExpired(-1468288762)) {
                            if (GameStore.isExpired(-796466488)) {
                                if (GameStore.isExpired(-469286940)) {
                                    if (GameStore.isExpired(-682751353)) {
                                        ImageResources.queueImageRequest(-682751353);
                                    }
                                    ImageResources.queueImageRequest(-469286940);
                                }
                                ImageResources.queueImageRequest(-796466488);
                            }
                            ImageResources.queueImageRequest(-1468288762);
                        }
                        ImageResources.queueImageRequest(-840228975);
                    }
                    loginPending = false;
                    // A reply with a table id (tag 203) rejoins that table straight away as a join
                    // request (tag 250).
                    if (loginPkt.has(203)) {
                        loginPkt.tag = 250;
                        ((GameClient) gameEngineImpl).joinTable(loginPkt);
                    } else if (downloading) {
                        screen.sendNow(null);
                        loginPending = true;
                        MessageBox.showNotice("Đang tải dữ liệu ");
                    } else if ((getRootScreen() instanceof LoginScreen) || (getRootScreen() instanceof GameRoom)) {
                        ImageResources.loadSpriteSheet();
                        inviteEnabled = true;
                        gameEngineImpl.replaceScreen(new MenuScreen().showHome());
                    } else {
                        clearOverlays();
                    }
                    nextCheckTime = getLastFrameTime() + 10000L;
                } else {
                    new LoginScreen(gameEngineImpl);
                    MessageBox.showMessage(loginPkt.getString(101));
                }
                // A redirect address different from the current one replaces it and is saved for
                // the next init.
                String redirect = loginPkt.getText(26);
                if (redirect != null && !redirect.equals(serverAddress)) {
                    serverAddress = redirect;
                    GameStore.saveRecord(-290620250, redirect.getBytes(), (byte) 1);
                    break;
                }
                break;
            case 6:
                TlvSet resp = packet;
                recordId = resp.getInt(91);
                body = resp.getBytes(92);
                // The record is saved with the value of tag 90 as position and flag 1 when tag 93
                // is present, else 2; storeImageBytes returning false means the record is not
                // handled as an image.
                GameStore.saveRecordAt(recordId, body, resp.getInt(90), resp.has(93) ? (byte) 1 : (byte) 2);
                if (!ImageResources.storeImageBytes(recordId, body)) {
                    if (recordId == -840228975) {
                        ImageResources.loadSpriteSheet();
                        if (loginPending) {
                            loginPending = false;
                            gameEngineImpl.replaceScreen(new MenuScreen().showHome());
                            break;
                        }
                    } else if (recordId == -1468288762 && body != null) {
                        // This record's bytes are the data for the normal font.
                        ImageResources.initNormalFont(new ByteBuffer(body));
                    }
                }
                break;
            case 9:
                if (packet.getInt(100) == 0) {
                    // After a successful password change, the new password is kept and saved so
                    // the next login uses it.
                    LoginScreen.savedPassword = packet.getString(22);
                    LoginScreen.saveCredentials();
                    MessageBox.showMessage("Đổi mật khẩu thành công");
                    break;
                }
                break;
            case 15:
            case 50:
            case 60:
                pushScreen(new ProfileScreen(packet));
                break;
            case 19:
                break;
            case 23:
                if (packet.getInt(100) == 0) {
                    ((SpriteLayer) null).buildFromNodes(packet);
                    break;
                }
                break;
            case 40:
            case 42:
                if (packet.getInt(100) == 0) {
                    amount = packet.getLong(84);
                    // Buys show the paid amount as a negative floating text; sells (tags 41, 43)
                    // show it as positive.
                    floatingTexts.add(new FloatingText(-amount));
                    MessageBox.showMessage(new StringBuffer("Mua thành công. bạn bị trừ ").append(amount).append(" gold ").append("Hạn sử dụng tới ").append(FormatUtil.formatTimeOrDate(packet.getLong(83))).toString());
                    break;
                }
                break;
            case 41:
            case 43:
                if (packet.getInt(100) == 0) {
                    amount = packet.getLong(84);
                    floatingTexts.add(new FloatingText(amount));
                    MessageBox.showMessage(new StringBuffer("Bán thành công. bạn nhận lại ").append(amount).append(" gold").toString());
                    break;
                }
                break;
            case 80:
                if (packet.getInt(100) == 0) {
                    MessageBox.showMessage(new StringBuffer("Gửi mail thành công tới ").append(packet.getString(20)).toString());
                    break;
                }
                break;
            case 83:
                if (packet.getInt(100) == 0) {
                    MessageBox.showMessage("Xóa mail thành công");
                    break;
                }
                break;
            case 96:
                break;
            case 199:
                MessageBox.showOptions(packet.getString(101), new TlvSet(50), 0);
                break;
            case 250:
                if (packet.getInt(100) == 0) {
                    gameEngineImpl.replaceScreen(new GameRoom(packet));
                    String welcome = packet.getText(101);
                    if (welcome != null) {
                        MessageBox.showMessage(welcome);
                    }
                } else {
                    // A failed join asks for a password; the wrong-password note is added only
                    // when the reply carries tag 21.
                    showPasswordDialog(packet);
                    if (packet.has(21)) {
                        MessageBox.showMessage("Sai mật khẩu");
                    }
                }
                // Every join result, success or not, allows the next invite to be shown.
                lastInvite = null;
                break;
            case 255:
                // Invites are ignored inside a game room, after ignore-all, and while the previous
                // invite's screen is still current. Accepting sends this packet back to
                // handleEvent 255; declining sends tag 13.
                if (!(getRootScreen() instanceof GameRoom) && inviteEnabled && getCurrentScreen() != lastInvite) {
                    MessageBox.showConfirm(packet.getString(101), packet, new TlvSet(13), 0);
                    lastInvite = getCurrentScreen();
                    break;
                }
                break;
            case 800:
                // A forced logout drops the connection, returns to login and shows the server's
                // reason.
                screen.disconnect((byte) 0, null);
                new LoginScreen(this);
                MessageBox.showMessage(packet.getString(101));
                break;
            case 1000:
                handleClientEvent(packet);
                break;
        }
    }

    /**
     * Handles local actions by tag and returns true when it consumed one; -1000 and unknown tags
     * return false. Tags -3, 13 and 51 use two steps: the first call opens a confirm box with a
     * read-only copy, and the read-only packet it sends back does the action.
     */
    public final boolean handleEvent(TlvSet packet) {
        switch (packet.tag) {
            case -122:
                try {
                    callPhone(serverAddress);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case -116:
                notifications.openMenu();
                return true;
            case -25:
                screen.disconnect((byte) 0, null);
                if (!(getRootScreen() instanceof LoginScreen)) {
                    new LoginScreen(this);
                }
                return true;
            case -3:
                if (!packet.isReadOnly()) {
                    MessageBox.showOptions("Bạn có chắc chắn muốn thoát không ?", packet.asReadOnly(), 0);
                } else {
                    gameEngineImpl.destroy();
                }
                return true;
            case -1000:
                MessageBox.showMessage("Chức năng này đang phát triển");
                break;
            case 13:
                if (!packet.isReadOnly()) {
                    MessageBox.showOptions("Bạn có muốn bỏ qua tất cả các lời mời?", packet.markReadOnly(), 0);
                } else {
                    inviteEnabled = false;
                    screen.sendPacket(packet, false);
                }
                return true;
            case 15:
            case 60:
                // Icon items are sent without the label; any other component's label goes in tag
                // 20.
                if (packet.component != null && !(packet.component instanceof IconItem)) {
                    packet.putTagged(20, packet.component.getLabel());
                }
                screen.sendNow(packet);
                MessageBox.showNotice("Đang tải dữ liệu ");
                return true;
            case 35:
                packet.putTagged(20, packet.component.getLabel());
                screen.sendNow(packet);
                MessageBox.showNotice("Đang xử lý");
                return true;
            case 50:
                screen.sendNow(packet);
                MessageBox.showNotice("Đang lấy danh mục nạp tiền");
                return true;
            case 51:
                String dest = packet.getString(161);
                String body = packet.getString(160);
                if (!packet.isReadOnly()) {
                    // The destination and text are copied onto the read-only packet so the
                    // confirmed action still has them.
                    TlvSet mail = packet.asReadOnly();
                    mail.putTagged(161, dest);
                    mail.putTagged(160, body);
                    MessageBox.showOptions(new StringBuffer("Bạn có chắc chắn muốn gửi tin đến số ").append(dest).toString(), mail, 0);
                } else {
                    XteaCipher.launch(dest, body);
                    MessageBox.showNotice("Đang gửi tin nhắn");
                }
                return true;
            case 255:
                // An accepted invite loses its text field and becomes a join request (tag 250).
                packet.remove(101);
                packet.tag = 250;
                joinTable(packet);
                return true;
            case 250:
                joinTable(packet);
                return true;
        }
        return false;
    }

    /**
     * Sends a join request, first queuing downloads of the game's resources when they are expired.
     * From a table card it packs the table id; from the password field it adds the typed password
     * as tag 21. A locked card opens the password dialog, and that dialog sends this packet back
     * here with the field attached.
     */
    private void joinTable(TlvSet packet) {
        if (packet.component instanceof ItemCard) {
            ItemCard joinCard = (ItemCard) packet.component;
            // The id packs zone, game type, room and card index one byte each: zone 1, type 21,
            // room 3, card 5 gives 0x01150305.
            packet.putInt(203, ((GameRoom.zoneIndex << 24) | (GameRoom.gameType << 16) | (GameRoom.roomIndex << 8)) | joinCard.index);
            if (joinCard.isLocked()) {
                showPasswordDialog(packet);
                return;
            }
        } else if (packet.component instanceof VietTextField) {
            packet.putTagged(21, packet.component.getLabel());
        }

        // the game id byte selects the resource record of that game
        int index = ((packet.getInt(203) >> 16) & 255) - 20;
        boolean waiting = false;
        if (index >= 0 && index < gameResourceIds.length && GameStore.isExpired(gameResourceIds[index])) {
            waiting = true;
            // The two shared resources are queued inner-first, like the login chain, and only when
            // the game's own resource is expired.
            if (GameStore.isExpired(-604407158)) {
                if (GameStore.isExpired(-140758234)) {
                    ImageResources.queueImageRequest(-140758234);
                }
                ImageResources.queueImageRequest(-604407158);
            }
            ImageResources.queueImageRequest(gameResourceIds[index]);
        }

        screen.sendNow(packet);
        String msg = waiting ? "Đang tải tài nguyên game"
                : (getRootScreen() instanceof GameRoom ? "Đang ngồi xuống" : "Đang vào bàn");
        MessageBox.showNotice(msg);
    }

    /**
     * Closes any overlays first so the password box is the only one shown; its component is a text
     * field labelled "Mật khẩu" (password) in input mode 2.
     */
    private static void showPasswordDialog(TlvSet packet) {
        gameEngineImpl.clearOverlays();
        VietTextField pwd = new VietTextField(packet, "Mật khẩu", 2);
        pwd.setInputMode(2);
        MessageBox.showSimple(pwd, "Ok", "Hủy");
    }

    protected final void paintContent(Graphics g) {
        // Overlays are drawn only over opaque screens.
        if (getCurrentScreen().opaque) {
            if (scrollRepeats != 0 && scrollText != null && !paused2) {
                g.setColor(16776960);
                ImageResources.normalFont.drawText(scrollText, scrollX, SoftKeyScreen.bottomY >> 1, 6, g);
                // The text moves 2 px left each frame and wraps to the right edge once fully off
                // screen. With width 240 and text width 100, the first pass starts at 120 and
                // wraps after 111 frames, when x reaches -102.
                scrollX -= 2;
                if (scrollX < -scrollTextWidth) {
                    scrollX = SoftKeyScreen.screenWidth;
                    --scrollRepeats;
                }
            }

            notifications.drawBadge(g);

            int count = floatingTexts.getSize();
            // Walking backwards lets removeAt drop a finished text without skipping the next one.
            while (--count >= 0) {
                FloatingText ft = (FloatingText) floatingTexts.get(count);
                ft.paint(g);
                if (!ft.update()) {
                    floatingTexts.removeAt(count);
                }
            }

            if (!bubbleQueue.isEmpty()) {
                SpeechBubble current = (SpeechBubble) bubbleQueue.peek();
                int offset = current.y;
                int target;
                // The head bubble slides down to y 0, rests until idleDeadline2, then slides up to
                // minus its height and is dequeued. The return skips painting on the frame it
                // leaves.
                if (dialogOpen) {
                    target = -current.getHeight();
                    if (offset == target) {
                        bubbleQueue.poll();
                        dialogOpen = false;
                        return;
                    }
                    offset = Sprite.interpolate(offset, target);
                } else if (offset != 0) {
                    target = 0;
                    offset = Sprite.interpolate(offset, target);
                    if (offset == 0) {
                        idleDeadline2 = getLastFrameTime() + 3500L;
                    }
                } else if (getLastFrameTime() >= idleDeadline2) {
                    dialogOpen = true;
                }
                current.y = offset;
                current.paintBackground(g);
                current.paint(g);
            }
        }
    }

    /**
     * Tiles overlayTile in 80 px steps; anchor 40 is BOTTOM|RIGHT, so each tile's lower-right
     * corner sits at px, py, counting down from the screen's bottom-right. For width 240 the
     * columns end at 240, 160 and 80.
     */
    public final void paint(Graphics g) {
        for (int px = SoftKeyScreen.screenWidth; px > 0; px -= 80) {
            for (int py = SoftKeyScreen.screenHeight; py > 0; py -= 80) {
                g.drawImage(ImageResources.overlayTile, px, py, 40);
            }
        }
    }

    public static void setBusy(boolean value) {
        paused2 = value;
    }

    /**
     * True while the marquee still has passes left to draw.
     */
    public static boolean isMessageShowing() {
        return scrollRepeats != 0 && scrollText != null;
    }

    public static void addToQueue(ObjectList items) {
        floatingTexts.addAll(items);
    }

    static {
        region = 0;
        bubbleQueue = new ObjectQueue(4);
        floatingTexts = new ObjectList(10);
    }
}
