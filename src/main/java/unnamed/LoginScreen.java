/*
 * Builds the login form from a name field, a password field and a remember-password box, and sends
 * a login request once both fields are filled. The static block loads the saved credentials before
 * any instance exists, and saveCredentials writes them back in the same order: name, password,
 * flag. The constructor installs the screen as root, and onAttach sizes the form. Keys go to the
 * form first and reach the soft keys only when the form does not use them.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Root screen before login: user name, password and the remember-password box. Creating one
 * installs it as the root. The credentials live in the store under "login".hashCode().
 */
public final class LoginScreen extends SoftKeyScreen {
    private static final int CREDENTIALS = 103149417;
    public static String savedUsername = "";
    public static String savedPassword = "";
    private static boolean remember = true;
    private final GameEngine engine;
    private final TitledList form;
    private final CheckBoxItem rememberBox;
    private final Image logo = ImageResources.createImageFromPath("logo");

    static {
        // With no record the defaults stay: empty name and password, remember on.
        ByteBuffer record = GameStore.loadRecord(CREDENTIALS);
        if (record != null) {
            savedUsername = record.readUTF();
            savedPassword = record.readUTF();
            remember = record.readBoolean();
        }
    }

    /**
     * Stores the user name, and the password when it is to be remembered.
     */
    public static void saveCredentials() {
        ByteBuffer writer = new ByteBuffer(64);
        writer.writeUTF(savedUsername);
        // With remember off an empty password is written, so the next start shows an empty
        // password field, while the name is always kept.
        writer.writeUTF(remember ? savedPassword : "");
        writer.writeBoolean(remember);
        writer.flip();
        GameStore.saveRecord(CREDENTIALS, writer.toArray(), (byte) 1);
    }

    public LoginScreen(GameEngine engine) {
        this.engine = engine;
        TlvSet login = new TlvSet(5);
        // Both fields get this one label width, so their inputs start at the same x.
        int labelWidth = ImageResources.normalFont.getTextWidth("Tài khoản: ") + 5;
        ObjectList items = new ObjectList(3);
        VietTextField field;
        (field = new VietTextField("Tài khoản: ", login, labelWidth, 32)).setText(savedUsername);
        items.add(field);
        (field = new VietTextField("Mật khẩu: ", login, labelWidth, 32)).setInputMode(2);
        field.setText(remember ? savedPassword : "");
        items.add(field);
        rememberBox = new CheckBoxItem("Lưu mật khẩu");
        rememberBox.checked = remember;
        items.add(rememberBox);
        form = new TitledList(MenuLabels.getLabelAt(26), items);
        form.setItemGaps(0, 3);
        leftLabel = MenuLabels.getLabelAt(26);
        leftItem = login;
        rightLabel = "Thoát";
        rightItem = new TlvSet(-3);
        // This runs last, after every field and soft key is set.
        engine.replaceScreen(this);
    }

    public final void onAttach() {
        // Five sixths of the width, centred: a 240-pixel screen gives width 200 at x 20.
        int width = screenWidth * 5 / 6;
        // The height is capped so the form never rises into the header band; it sits 4 pixels
        // above the soft-key bar.
        int height = Math.min(screenHeight - bottomY, form.getMeasuredHeight(width));
        form.setBounds(screenWidth - width >> 1, screenHeight - height - 4, width, height);
    }

    public final boolean onItemCommand(TlvSet command) {
        switch (command.tag) {
            case 5:
                // Items 0 and 1 are the name and password fields, in the order they were added.
                String user = form.getItem(0).getLabel();
                String password = form.getItem(1).getLabel();
                if (user.length() == 0 || password.length() == 0) {
                    MessageBox.showMessage("Bạn cần điền đủ thông tin");
                } else {
                    savedUsername = user;
                    savedPassword = password;
                    // The flag is read before saveCredentials, so the stored flag matches the box.
                    remember = rememberBox.checked;
                    saveCredentials();
                    ((GameClient) engine).connect(new TlvSet(5), "Đang đăng nhập", true);
                }
                return true;
            case -125:
                try {
                    engine.openUrl(command.getString(25));
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case -114:
                // Consumed with no action, so the base class never sees it.
                return true;
        }
        return super.onItemCommand(command);
    }

    public final boolean onKey(int key) {
        return form.handleKey(key) || handleSoftKey(key);
    }

    public final void onEvent(byte type, int x, int y) {
        form.handleTouch(type, x, y);
    }

    public final void paintBackground(Graphics g) {
        super.paintBackground(g);
        if (logo != null)
            g.drawImage(logo, screenWidth >> 1, Math.max(form.y - logo.getHeight(), 0) >> 1, Graphics.HCENTER | Graphics.TOP);
        form.paint(g);
    }
}
