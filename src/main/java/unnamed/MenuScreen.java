/*
 * Drives a menu-based lobby screen: the home icon grid, a game-type grid, an area dialog, a
 * sectioned room list, a table grid, shop and profile icon menus, and paged item, ranking and mail
 * lists. User commands arrive in onItemCommand, which fills in request fields and sends them
 * through showItem; server replies come back through handlePacket, which rebuilds menuView and the
 * soft-key menu. showItem records each request in pendingRequest so reload, paging and game-type
 * switching in onKey can resend it with changed fields. A history stack of commands and stored
 * responses lets the back command (-2) rebuild earlier screens, including their selected index,
 * without asking the server again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends SoftKeyScreen {
    /**
     * The view currently shown and given keys and touches; each open or build method replaces it
     * before calling layoutView.
     */
    private SelectableList menuView;
    /**
     * Set by buildMenu and openMailbox: negative values mark list screens drawn under a frame, 2
     * and 3 the header-image menus, and -1 the room list where the left and right keys switch game
     * type.
     */
    private byte mode;
    /**
     * Static, so the home-grid selection outlives this screen object and is restored by showHome.
     */
    private static int cursorPos;
    /**
     * Static category taken from the index of the icon that opened an item list; later
     * sub-category requests and openItemList's title reuse it.
     */
    private static int categoryId;
    /**
     * Category key of the list last opened by openItemList or openMailbox; pushHistory compares
     * against it to tell a refresh or page change from a new list.
     */
    private String lastKey;
    private String title;
    private Image avatarImage;
    private Image badgeImage;
    private Image tileImage;
    /**
     * Zero-based current page and the index of the last page, both derived from the offset and
     * total in updatePaging.
     */
    private int pageIndex;
    private int pageCount;
    /**
     * Back stack: submenu commands pushed by onItemCommand and list responses pushed by
     * pushHistory, with the selected index stored under tag -1 on each entry.
     */
    private ObjectList history;
    /**
     * The last request sent through this class's showItem, resent with changed fields by reload,
     * paging and game-type switching.
     */
    private TlvSet pendingRequest;

    public MenuScreen() {
        pageIndex = 0;
        pageCount = 0;
        history = new ObjectList();
        attached = new TitledList(10);
        leftLabel = "Menu";
    }

    /**
     * Rebuilds the soft-key menu with the two shared entries, then adds entries by mode. Mode 0
     * adds the exit entry and falls into mode 3, so the home menu also gets change-password at
     * index 2. Modes -4 and 2 keep only the two shared entries. Any mode not listed, such as -1,
     * -2 or -3, gets reload first and a home entry last.
     */
    private void buildMenu(byte newMode) {
        centerLabel = "Chọn";
        mode = newMode;
        ((TitledList) attached).clearItems();
        ObjectList items = ((TitledList) attached).getItems();
        items.add(new MenuItem("Thông báo", -116));
        items.add(new MenuItem("Gọi trợ giúp", -122));
        switch (newMode) {
            case -4:
            case 2:
                return;
            case 0:
                items.add(new MenuItem("Thoát", new TlvSet(-3)));
            case 3:
                items.insert(new MenuItem("Đổi mật khẩu", 9), 2);
                return;
            case 1:
                items.insert(new MenuItem("Chọn khu vực", 200), 1);
                return;
            default:
                items.insert(new MenuItem("Làm mới", -1005), 0);
                items.add(new MenuItem("Về home", -1));
        }
    }

    /**
     * Builds the seven-icon home grid, clears the back stack and restores the saved selection. The
     * seventh icon is given index 1 rather than 6, so choosing it sends command 20 with categoryId
     * 1, which also saves cursorPos.
     */
    public final SoftKeyScreen showHome() {
        buildMenu((byte) 0);
        title = null;
        int[] commands = {-21, -100, -104, 81, -1030, -105, 20};
        int[] iconIds = {-693115078, -1931072620, -1893120989, -2072976005, -1074269796, -826989035, -953420379};
        ObjectList items = new ObjectList(7);
        for (int i = 0; i < 6; ++i) {
            items.add(new IconItem(MenuLabels.getLabelByIndex(i), commands[i], iconIds[i], i));
        }
        items.add(new IconItem(MenuLabels.getLabelByIndex(6), commands[6], iconIds[6], 1));
        initListView(items, null);
        rightLabel = MenuLabels.getLabelAt(27);
        rightItem = new TlvSet(10);
        menuView.setSelectedIndex(cursorPos);
        history.clear();
        return this;
    }

    /**
     * With a header image (the shop and profile menus), the list starts below the avatar and tile
     * row; paintBackground draws those images only for modes above 1. Without one, it starts just
     * under bottomY. Spacing example: a 240-wide screen gives 240/17 = 14; width 480 with baseSize
     * 640 gives (480 - 150) / 4 = 82.
     */
    private void initListView(ObjectList items, Image headerImage) {
        navigator.sendNow(null);
        avatarImage = headerImage;
        int layout;
        int topMargin;
        if (headerImage != null) {
            layout = 17;
            badgeImage = ImageResources.getCachedImage(-3317598);
            tileImage = ImageResources.getCachedImage(-934531685);
            topMargin = avatarImage.getHeight() + tileImage.getHeight() + 25;
        } else {
            tileImage = null;
            badgeImage = null;
            layout = 3;
            topMargin = bottomY + 5;
        }
        ListView view = new ListView(items, layout);
        int spacing = screenWidth / 17;
        if (screenWidth >= 480 || baseSize >= 480) {
            spacing = (Math.min(screenWidth, baseSize) - 150) / 4;
        }
        view.setItemGaps(spacing, spacing);
        view.setMargin(topMargin, 15, 10, 15);
        menuView = view;
        layoutView();
    }

    /**
     * The default room request packs zone, game type and room into one int, for example zone 1,
     * type 20, room 2 giving 0x01140200. It is only set when none is pending, so a reload repeats
     * the table request.
     */
    private SoftKeyScreen buildTableGrid(TlvSet response) {
        title = new StringBuffer().append(MenuLabels.getLabel(GameRoom.gameType)).append(" - Phòng ").append(GameRoom.roomIndex + 1).toString();
        if (pendingRequest == null) {
            pendingRequest = new TlvSet(202);
            pendingRequest.putInt(202, GameRoom.zoneIndex << 24 | GameRoom.gameType << 16 | GameRoom.roomIndex << 8);
        }
        ObjectList items = new ObjectList(60);
        byte[] data = response.getBytes(206);
        int length = data.length;
        // the first byte holds the size of each record
        byte recordSize = length > 0 ? data[0] : 0;
        // Records start at offset 1 and step by recordSize; a zero or negative size, or an empty
        // array, yields no items.
        for (int i = 1; recordSize > 0 && i < length; i += recordSize) {
            items.add(new ItemCard(data, i));
        }
        ListView view = new ListView(items, 17);
        view.setScrollPos(SoftKeyScreen.baseSize);
        // Cell size is shared through static fields, so every ItemCard takes its size from the
        // money image.
        ItemCard.cellWidth = ImageResources.moneyImage.getWidth() - 1;
        ItemCard.cellHeight = ImageResources.moneyImage.getHeight();
        if (screenWidth >= 480 || baseSize >= 480) {
            view.setItemGaps(10, 5);
            view.setMargin(5, 5, 5, 5);
        } else {
            view.setMargin(3, 0, 3, 1);
            if (screenWidth <= 176) {
                view.setItemGaps(10, 5);
            }
        }
        menuView = view;
        rightLabel = MenuLabels.getLabelAt(25);
        rightItem = new TlvSet(201);
        buildMenu((byte) -2);
        layoutView();
        // The selection is clamped to the last item.
        view.setSelectedIndex(Math.min(GameRoom.tableIndex, items.getSize() - 1));
        return this;
    }

    @Override
    public final boolean onItemCommand(TlvSet command) {
        switch (command.tag) {
            case -1030:
                // Only remembers the home selection, so showHome can restore it later.
                cursorPos = menuView.getSelectedIndex();
                return true;
            case -1005:
                showItem(pendingRequest, "Đang tải lại");
                return true;
            // Chosen from the area dialog: the zone index comes from the picked item. The command
            // is retagged as 201 and falls through to request that zone's rooms. The component is
            // cleared so 201 keeps the current game type.
            case -600:
                GameRoom.zoneIndex = command.component.index;
                command.component = null;
                command.tag = 201;
            // If no zone has been picked yet (negative zoneIndex), the command becomes an area
            // request (200), which the code after the switch sends.
            case 201:
                if (GameRoom.zoneIndex < 0) {
                    command = new TlvSet(200);
                    break;
                }
                if (command.component != null) {
                    GameRoom.gameType = command.component.index;
                }
                command.putByte(201, GameRoom.zoneIndex);
                command.putByte(200, GameRoom.gameType);
                showItem(command, "Đang lấy danh sách phòng chơi ");
                return true;
            // Each submenu opener saves the home selection and pushes the command, so back (-2)
            // can rebuild this menu from it.
            case -105:
                cursorPos = menuView.getSelectedIndex();
                openTopRanking(command);
                history.add(command);
                return true;
            case -104:
                cursorPos = menuView.getSelectedIndex();
                openProfileMenu(command);
                history.add(command);
                return true;
            case -100:
                cursorPos = menuView.getSelectedIndex();
                openShopMenu(command);
                history.add(command);
                return true;
            case -21:
                cursorPos = 0;
                title = null;
                int[] iconIds = {-1048382522, -370862818, -711485626, -1106584453, -486489272};
                ObjectList items = new ObjectList(iconIds.length);
                for (int i = 0; i < iconIds.length; ++i) {
                    items.add(new IconItem(MenuLabels.getLabel(20 + i), 201, iconIds[i], 20 + i));
                }
                buildMenu((byte) 1);
                initListView(items, null);
                rightLabel = MenuLabels.getLabelAt(25);
                rightItem = new TlvSet(-2);
                // Game types run from 20 to 24 in the grid order, so type 22 selects index 2; zero
                // or less selects the first.
                menuView.setSelectedIndex(GameRoom.gameType > 0 ? GameRoom.gameType - 20 : 0);
                return true;
            case -2: {
                // Pops the current screen's entry; the entry now on top is the one to rebuild. Tag
                // -1 on it restores the saved selection. Stored list responses are redisplayed as
                // they stand, without a request.
                history.pop();
                if (history.isEmpty()) {
                    showHome();
                } else {
                    TlvSet previous = (TlvSet) history.last();
                    switch (previous.tag) {
                        case -105:
                            openTopRanking(previous);
                            break;
                        case -104:
                            openProfileMenu(previous);
                            break;
                        case -100:
                            openShopMenu(previous);
                            break;
                        case 27:
                        case 28: {
                            openMailbox(previous, categoryKeyOf(previous));
                            break;
                        }
                        default: {
                            openItemList(previous, categoryKeyOf(previous));
                        }
                    }
                }
                return true;
            }
            case -1:
                showHome();
                return true;
            case 0:
                command.putInt(3000, 100);
                navigator.sendNow(command);
                return true;
            case 9:
                GameEngine.gameEngineImpl.pushScreen(new FormScreen().buildChangePasswordForm(command));
                return true;
            // A read-only command is sent at once. Otherwise a confirmation box is shown holding
            // the read-only form of the command, which this branch then sends without asking
            // again.
            case 10:
                if (!command.isReadOnly()) {
                    MessageBox.showOptions("Bạn có chắc chắn muốn đăng xuất không ?", command.asReadOnly(), 0);
                } else {
                    showItem(command, "Đang đăng xuất...");
                }
                return true;
            case 17:
                showItem(command, "Đang lấy thông tin");
                return true;
            case -1007:
                GameEngine.gameEngineImpl.pushScreen(new FormScreen().buildInviteForm());
                return true;
            // From an icon, the category comes from the icon's index, the list key is "0" and
            // lastKey is reset, so the first list is always pushed as a new history entry. From a
            // list entry, the stored category is kept and the entry's label becomes the key.
            // Offset 0 and page size 8 match the divide-by-8 paging in updatePaging and onKey.
            case 20:
                if (command.component instanceof IconItem) {
                    categoryId = command.component.index;
                    if (categoryId == 1) {
                        cursorPos = menuView.getSelectedIndex();
                    }
                    command.putByte(50, categoryId);
                    command.putTagged(52, "0");
                    lastKey = null;
                } else {
                    command.putByte(50, categoryId);
                    command.putTagged(52, command.component.label);
                }
                command.putByte(60, 0);
                command.putByte(61, 8);
                showItem(command, "Đang lấy danh mục ");
                return true;
            case 24:
                command.putTagged(53, command.component.label);
            case 84:
                command.putByte(60, 0);
                command.putByte(61, 8);
                showItem(command, "Đang lấy danh mục tin tức");
                return true;
            case 25:
            case 26:
                command.putTagged(53, command.component.label);
                command.putByte(60, 0);
                command.putByte(61, 100);
                showItem(command, "Đang lấy danh mục tin tức");
                return true;
            case 27:
            case 28:
                // For 28 the item index is the game type set by openTopRanking, so each ranking
                // asks for its own game.
                if (command.tag == 28) {
                    command.putByte(200, command.component.index);
                }
                command.putInt(60, 0);
                command.putInt(61, 8);
                showItem(command, "Đang tải dữ liệu ");
                return true;
            case 46:
            case 82:
            case 85:
                command.putTagged(51, command.component.label);
                // super.showItem is called so pendingRequest keeps the list request; a later
                // reload or page change repeats the list, not the detail.
                super.showItem(command, "Đang lấy chi tiết tin");
                return true;
            // Deletes the selected mail; the reply drops it from the list.
            case 83:
                command.putTagged(51, menuView.getSelectedItem().label);
                super.showItem(command, "Đang xử lý");
                return true;
            case 80:
                GameEngine.gameEngineImpl.pushScreen(new FormScreen().buildMailForm(null, null, null, null));
                return true;
            case 81:
                // The mailbox is drawn from the request at once, before any entries arrive. The
                // reply with tag 81 fills it in.
                if (command.component instanceof IconItem) {
                    cursorPos = menuView.getSelectedIndex();
                }
                command.putByte(60, 0);
                command.putByte(61, 8);
                openMailbox(command, categoryKeyOf(command));
                showItem(command, "Đang lấy danh mục tin tức");
                return true;
            case 200:
                break;
            // Same byte packing as buildTableGrid, with the room taken from the selected item.
            // roomIndex is updated after the request is sent.
            case 202:
                command.putInt(202, GameRoom.zoneIndex << 24 | GameRoom.gameType << 16 | command.component.index << 8);
                showItem(command, "Đang lấy danh sách bàn chơi.");
                GameRoom.roomIndex = command.component.index;
                return true;
            case 15:
            case 60:
                // In ranking lists (mode -5), the selected user is attached to the command before
                // it is passed on.
                if (mode == -5) {
                    command.component = menuView.getSelectedItem();
                }
                return false;
            default:
                return super.onItemCommand(command);
        }
        // Reached from 200, or from 201 with no zone: the game type is read from the selected grid
        // item and the area list is requested.
        GameRoom.gameType = ((MenuItem) ((ListView) menuView).getSelectedItem()).index;
        command.putByte(200, GameRoom.gameType);
        showItem(command, "Đang lấy danh sách khu vực");
        return true;
    }

    /**
     * Every request sent through this method becomes the one reload and paging resend.
     */
    protected final void showItem(TlvSet request, String message) {
        super.showItem(request, message);
        pendingRequest = request;
    }

    @Override
    public final boolean handlePacket(TlvSet response) {
        switch (response.tag) {
            case 10:
                // The session's records expire as when the program stops, then the store opens again.
                GameEngine.gameEngineImpl.onStop();
                GameStore.load();
                new LoginScreen(GameEngine.gameEngineImpl);
                return true;
            case 17:
            case 25:
            case 26: {
                GameEngine.gameEngineImpl.pushScreen(new AssetMenu(response));
                // Called only after the new screen or list has been built from the response.
                response.clearNext();
                return true;
            }
            case 20:
            case 24: {
                openItemList(response, pushHistory(response));
                response.clearNext();
                return true;
            }
            case 27:
            case 81:
            case 84:
                openMailbox(response, pushHistory(response));
                response.clearNext();
                return true;
            case 28:
                title = new StringBuffer().append("Cao thủ: ").append(MenuLabels.getLabel(response.getInt(200))).toString();
                openMailbox(response, pushHistory(response));
                response.clearNext();
                return true;
            case 46:
            case 82:
            case 85:
                SoftKeyScreen screen = new DetailScreen(menuView);
                GameEngine.gameEngineImpl.pushScreen(screen);
                screen.handlePacket(response);
                return true;
            case 83:
                // A result of 0 under tag 100 removes the selected mail locally. Returning false
                // leaves the reply to other handling.
                if (response.getInt(100) == 0)
                    menuView.removeItem(menuView.getSelectedIndex());
                return false;
            case 200:
                showAreaDialog(response);
                return true;
            case 201:
                ObjectList rooms = new ObjectList(20);
                GameRoom.zoneIndex = response.getInt(201);
                GameRoom.gameType = response.getInt(200);
                // When the pending request asked for areas (tag 200), it becomes a room request
                // for the reported zone, so reload and game-type switching ask for rooms.
                if (pendingRequest.tag == 200) {
                    pendingRequest.putByte(201, GameRoom.zoneIndex);
                    pendingRequest.tag = 201;
                }
                title = new StringBuffer().append(MenuLabels.getLabel(GameRoom.gameType)).append(" - Khu ").append(GameRoom.zoneIndex + 1).toString();
                String[] sectionTitles = {"PHÒNG BÌNH DÂN", "PHÒNG ĐỊA CHỦ", "PHÒNG TẬP CHƠI"};
                // Each count starts at 1 for its section header. The running sum through a section
                // gives the index just after that section's last row.
                int[] sectionCounts = {1, 1, 1};
                for (int i = 0; i < sectionTitles.length; ++i) {
                    rooms.add(new MenuItem(sectionTitles[i]));
                }
                TlvSet roomCommand = new TlvSet(202);
                byte[] data = response.getBytes(205);
                int length = data.length;
                byte recordSize = length > 0 ? data[0] : 0;
                for (int offset = 1; recordSize > 0 && offset + 2 < length; offset += recordSize) {
                    // Record layout: byte 0 is the room number (shown plus one), byte 1 is passed
                    // to the item, byte 2 is the section. Sections outside 0 to 2 are skipped.
                    byte section = data[offset + 2];
                    if (section < 0 || section >= sectionCounts.length) {
                        continue;
                    }
                    // insert the room at the end of its section
                    int position = 0;
                    // Example: with counts {1,1,1}, a room in section 1 gets position 1 + 1 = 2,
                    // right after the second header, and the counts become {1,2,1}. A later room
                    // in section 0 then goes to position 1.
                    for (int j = 0; j <= section; ++j) {
                        position += sectionCounts[j];
                    }
                    sectionCounts[section]++;
                    MenuItem room;
                    (room = new MenuItem(new StringBuffer().append("Phòng ").append(data[offset] + 1).toString(), roomCommand, data[offset + 1], data[offset])).setMargin(0, 0, 0, 10);
                    rooms.insert(room, position);
                }
                TitledList list;
                (list = new TitledList(rooms)).setFocused(true);
                list.setScrollPos(SoftKeyScreen.baseSize);
                list.setHighlighted(false);
                menuView = list;
                rightLabel = MenuLabels.getLabelAt(25);
                rightItem = new TlvSet(-21);
                buildMenu((byte) -1);
                layoutView();
                return true;
            case 202:
                buildTableGrid(response);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the response's category key and records it in history. When the key matches the list
     * on screen, such as a reload or another page, the top entry is replaced. Otherwise the
     * current selection is saved on the top entry under tag -1 before the new entry is added.
     * Inbox and sent mail share key "-2", so switching between them replaces an entry instead of
     * adding one.
     */
    private String pushHistory(TlvSet command) {
        String key;
        if ((key = categoryKeyOf(command)).equals(lastKey)) {
            history.pop();
        } else if (history.getSize() > 0) {
            ((TlvSet) history.last()).putByte(-1, menuView.getSelectedIndex());
        }
        history.add(command.copy());
        return key;
    }

    /**
     * Each record holds the area number (shown plus one) and a second byte passed to the item.
     * Every area item carries command -600, which onItemCommand turns into a room request.
     */
    private static void showAreaDialog(TlvSet response) {
        ObjectList areas = new ObjectList(8);
        byte[] data = response.getBytes(204);
        TlvSet selectCommand = new TlvSet(-600);
        int length = data.length;
        byte recordSize = length > 0 ? data[0] : 0;
        // The i + 1 < length guard keeps both bytes of a record inside the array.
        for (int i = 1; recordSize > 0 && i + 1 < length; i += recordSize) {
            areas.add(new MenuItem(new StringBuffer().append("Khu vực ").append(data[i] + 1).toString(), selectCommand, data[i + 1], data[i]));
        }
        TitledList dialogList;
        MessageBox.showCustom(dialogList = new TitledList("Danh sách khu vực", areas), MenuLabels.getLabelAt(35), new TlvSet(-1000), "Hủy", null, "Chọn", null);
    }

    @Override
    public final boolean onKey(int key) {
        if (menuView != null && menuView.handleKey(key)) {
            return true;
        }
        if (key == -2) {
            if (mode == -1) {
                int type;
                // In the room list, left and right step the game type and wrap within 20 to 24: 20
                // - 1 gives 24 and 24 + 1 gives 20. The resent room request takes the new type.
                if ((type = GameRoom.gameType - 1) < 20) {
                    type = 24;
                }
                pendingRequest.putByte(200, type);
                showItem(pendingRequest, new StringBuffer().append("Đang lấy danh sách phòng chơi ").append(MenuLabels.getLabel(type)).toString());
            } else if (pageIndex > 0) {
                // Offsets are page times 8, for example pageIndex 2 going back sends (2 - 1) << 3
                // = 8. Nothing is sent past the first or last page.
                pendingRequest.putInt(60, pageIndex - 1 << 3);
                showItem(pendingRequest, "Đang tải trang trước");
            }
            return true;
        }
        if (key == -5) {
            if (mode == -1) {
                int type;
                if ((type = GameRoom.gameType + 1) > 24) {
                    type = 20;
                }
                pendingRequest.putByte(200, type);
                showItem(pendingRequest, new StringBuffer().append("Đang lấy danh sách phòng chơi ").append(MenuLabels.getLabel(type)).toString());
            } else if (pageIndex < pageCount) {
                pendingRequest.putInt(60, pageIndex + 1 << 3);
                showItem(pendingRequest, "Đang tải trang sau");
            }
            return true;
        }
        return handleSoftKey(key);
    }

    /**
     * Only replies with a total (tag 62) are paged. Example: total 20 at offset 8 gives pageIndex
     * 1 and pageCount (20 - 1) / 8 = 2, showing "<2/3>". A total of 0 gives pageCount 0 through
     * integer division. Both page entries are inserted at index 1, so next ends up above previous.
     */
    private void updatePaging(TlvSet response) {
        if (response.has(62)) {
            int total = response.getInt(62);
            pageIndex = response.getInt(60) / 8;
            pageCount = (total - 1) / 8;
            String prefix = "";
            ObjectList items = ((TitledList) attached).getItems();
            if (pageIndex > 0) {
                prefix = "<";
                items.insert(new MenuItem("Trang trước", -4), 1);
            }
            String pageText = new StringBuffer().append(prefix).append(pageIndex + 1).append("/").append(pageCount + 1).toString();
            if (pageIndex < pageCount) {
                items.insert(new MenuItem("Trang tiếp", -5), 1);
                pageText = new StringBuffer().append(pageText).append(">").toString();
            }
            centerLabel = pageText;
        } else {
            centerLabel = "Chọn";
        }
    }

    @Override
    public final void paintBackground(Graphics g) {
        super.paintBackground(g);
        if (menuView != null && !menuView.getItems().isEmpty()) {
            menuView.paint(g);
        } else {
            g.setColor(0xFFFFFF);
            ImageResources.normalFont.drawText("Hiện tại chưa có dữ liệu", screenWidth >> 1, screenHeight >> 1, 3, g);
        }
        if (mode < 0) {
            paintFrame(g);
            if (title != null && !GameClient.isMessageShowing()) {
                g.setColor(0xFFFFFF);
                ImageResources.normalFont.drawText(title, screenWidth >> 1, bottomY >> 1, 3, g);
                return;
            }
        } else if (mode > 1) {
            g.drawImage(avatarImage, screenWidth >> 1, 5, 17);
            g.drawImage(badgeImage, (screenWidth >> 1) + (avatarImage.getWidth() >> 1), 5, 20);
            int tileWidth = tileImage.getWidth();
            int tileY = avatarImage.getHeight() + 15;
            // Starts one column past the screen's width in tiles and counts down to 0, so the row
            // covers the full width even when the width is not a multiple of the tile size.
            for (int column = screenWidth / tileWidth + 1; column >= 0; --column) {
                g.drawImage(tileImage, column * tileWidth, tileY, 0);
            }
        }
    }

    @Override
    public final void onEvent(byte type, int x, int y) {
        if (menuView != null) {
            menuView.handleTouch(type, x, y);
        }
    }

    private void layoutView() {
        // Centres the view horizontally; list modes start it below bottomY so the frame and title
        // stay visible.
        int width = menuView.getMeasuredWidth(screenWidth);
        int top = 0;
        if (mode < 0)
            top = bottomY;
        menuView.setBounds(screenWidth - width >> 1, top, width, screenHeight - top);
        GameEngine.gameEngineImpl.clearOverlays();
    }

    private SoftKeyScreen openShopMenu(TlvSet command) {
        buildMenu((byte) 2);
        // Tag -1 holds the selection saved by pushHistory, or 0 on the first visit.
        int selected = command.has(-1) ? command.getInt(-1) : 0;
        title = null;
        ObjectList items;
        (items = new ObjectList(4)).add(new IconItem(MenuLabels.getLabelAt(16), 50, -86007885, 0));
        items.add(new IconItem(MenuLabels.getLabelAt(17), 20, -399149317, 3));
        items.add(new IconItem(MenuLabels.getLabelAt(18), 20, -1827557111, 2));
        items.add(new IconItem(MenuLabels.getLabelAt(19), -1000, -642438465, 0));
        initListView(items, ImageResources.getCachedImage(-1361216041));
        menuView.setSelectedIndex(selected);
        rightLabel = MenuLabels.getLabelAt(25);
        rightItem = new TlvSet(-2);
        return this;
    }

    private SoftKeyScreen openProfileMenu(TlvSet command) {
        buildMenu((byte) 3);
        int selected = command.has(-1) ? command.getInt(-1) : 0;
        title = null;
        ObjectList items;
        (items = new ObjectList(4)).add(new IconItem(MenuLabels.getLabelAt(20), 15, -1460407340, 0));
        items.add(new IconItem(MenuLabels.getLabelAt(21), 17, -235495283, 1));
        items.add(new IconItem(MenuLabels.getLabelAt(23), 60, -214195399, 2));
        items.add(new IconItem(MenuLabels.getLabelAt(24), -1007, -1379352697, 3));
        initListView(items, ImageResources.getCachedImage(-1624698470));
        menuView.setSelectedIndex(selected);
        rightLabel = MenuLabels.getLabelAt(25);
        rightItem = new TlvSet(-2);
        return this;
    }

    /**
     * Builds a page of item entries from the linked entries after the response head. Paging
     * entries are added to the soft-key menu only after buildMenu has rebuilt it.
     */
    private SoftKeyScreen openItemList(TlvSet response, String key) {
        int selected = response.has(-1) ? response.getInt(-1) : 0;
        // categoryId 2 and 3 pick their own titles; any other value gets the remaining title.
        title = categoryId == 2 ? "Avatar" : (categoryId == 3 ? "Vật phẩm" : "Loa làng");
        ObjectList items = new ObjectList(8);
        for (TlvSet entry = response.next; entry != null; entry = entry.next) {
            items.add(new ValueItem(entry));
        }
        navigator.sendNow(null);
        menuView = new TitledList(items);
        menuView.setSelectedIndex(selected);
        menuView.setScrollPos(SoftKeyScreen.baseSize);
        buildMenu((byte) -3);
        updatePaging(response);
        layoutView();
        rightLabel = MenuLabels.getLabelAt(25);
        rightItem = new TlvSet(-2);
        lastKey = key;
        return this;
    }

    /**
     * Lists the richest-players entry (command 27), then one ranking per game type from 20 to 24.
     * These share one command 28 object and differ only in their index.
     */
    private void openTopRanking(TlvSet command) {
        int selected = command.has(-1) ? command.getInt(-1) : 0;
        title = "Chiến công";
        ObjectList items = new ObjectList(10);
        MenuItem item;
        (item = new MenuItem("Top đại gia", new TlvSet(27))).setMargin(0, 0, 0, 5);
        items.add(item);
        TlvSet rankCommand = new TlvSet(28);
        for (int gameType = 20; gameType <= 24; ++gameType) {
            (item = new MenuItem("Cao thủ: " + MenuLabels.getLabel(gameType), rankCommand)).index = gameType;
            item.setMargin(0, 0, 0, 5);
            items.add(item);
        }
        menuView = new TitledList(items);
        menuView.setSelectedIndex(selected);
        menuView.setScrollPos(SoftKeyScreen.baseSize);
        rightLabel = MenuLabels.getLabelAt(25);
        rightItem = new TlvSet(-2);
        buildMenu((byte) -4);
        layoutView();
    }

    /**
     * Shows ranking lists (tags 27 and 28) and mail lists (inbox and sent) in one view and builds
     * the soft-key menu by hand. The actions that need an entry appear only when tag 105 reports a
     * positive total.
     */
    private void openMailbox(TlvSet response, String key) {
        int selected = response.has(-1) ? response.getInt(-1) : 0;
        ObjectList items = new ObjectList(8);
        int total = response.has(105) ? response.getInt(105) : 0;
        menuView = new TitledList(items);
        menuView.setSelectedIndex(selected);
        menuView.setScrollPos(SoftKeyScreen.baseSize);
        ((TitledList) attached).clearItems();
        ObjectList menu;
        (menu = ((TitledList) attached).getItems()).clear();
        menu.add(new MenuItem("Làm mới", -1005));
        TlvSet entry;
        switch (response.tag) {
            // 27 sets its title and falls into 28's branch. For 28, handlePacket has already set
            // the title.
            case 27:
                title = "Top đại gia";
            case 28:
                mode = -5;
                for (entry = response.next; entry != null; entry = entry.next) {
                    items.add(new UserItem(entry));
                }
                if (total > 0) {
                    menu.add(new MenuItem("Xem thông tin", 15));
                    menu.add(new MenuItem("Chiến công", 60));
                }
                menu.add(new MenuItem("Về home", -1));
                rightLabel = MenuLabels.getLabelAt(25);
                break;
            default:
                for (entry = response.next; entry != null; entry = entry.next) {
                    items.add(new UserItem(entry, entry.getInt(80) == 0 ? ImageResources.highlightImage : ImageResources.thumbImage));
                }
                if (response.tag == 84) {
                    menu.add(new MenuItem("Hộp thư đến", 81));
                    title = "Thư đã gửi";
                    mode = -8;
                } else {
                    mode = -7;
                    menu.add(new MenuItem("Thư đã gửi", 84));
                    title = "Hộp thư đến";
                }
                menu.insert(new MenuItem("Soạn thư mới", 80), 0);
                if (total > 0) {
                    menu.add(new MenuItem("Xóa", 83));
                }
                rightLabel = "Về home";
        }
        navigator.sendNow(null);
        layoutView();
        updatePaging(response);
        rightItem = new TlvSet(-2);
        lastKey = key;
    }

    /**
     * The key names the list a request or response belongs to. Item lists use their category (52)
     * or sub-category (53) label, rankings use the game type, and the fixed strings "-1" and "-2"
     * stand for the richest list and both mail folders.
     */
    private static String categoryKeyOf(TlvSet command) {
        switch (command.tag) {
            case 20: {
                return command.getString(52);
            }
            case 27: {
                return "-1";
            }
            case 28: {
                return String.valueOf(command.getInt(200));
            }
            case 81:
            case 84: {
                return "-2";
            }
            default: {
                return command.getString(53);
            }
        }
    }

}
