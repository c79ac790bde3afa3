package unnamed;

import javax.microedition.lcdui.Graphics;

// Non-focusable row with the account summary: account name, level with
// its progress, an optional VIP tier with its progress, and money.
//
// The money is cached so addMoney() can update its line.
public final class AccountInfo extends MenuItem {
	private final MessageBox levelBlock; // "Level: <level> (<a>/<b>)"
	private final MessageBox moneyBlock; // "Tiền: <money>$ - <text>"
	private MessageBox vipBlock; // "Vip: <tier> (<a>/<b>)", nullable

	private long money; // cached money for addMoney()

	// Builds the blocks from the packet:
	//   * "Tài khoản: " + name
	//   * "Level: " + key 31 + progress from key 38
	//   * "Vip: " + tier from key 41 + progress from key 42 (only if key 42 exists)
	//   * "Tiền: " + money from key 34 + text of key 45
	public AccountInfo(String name, TlvSet packet) {
		ImageResources.loadImageFromPacket(packet, this);

		String[] nameGlyphs = { "Tài khoản: ", name };
		int[] nameColors = { 16777215, 16777215, 16776960, 16776960 };
		this.content = new MessageBox(nameGlyphs, nameColors);

		ConstantEntry vipEntry;
		ConstantEntry levelEntry = packet.getTlv(38);
		String[] levelText = { "Level: ", new StringBuffer().append(packet.getInt(31)).append(" ").toString(),
				new StringBuffer().append("(").append(levelEntry.getHigh()).append("/")
						.append(levelEntry.getValue()).append(")").toString() };
		int[] levelColors = { 16777215, 16777215, 16776960, 16776960, 65280, 65280 };
		this.levelBlock = new MessageBox(levelText, levelColors);

		if ((vipEntry = packet.getTlv(42)) != null) { // VIP progress.
			String tierName;
			int tierColor;

			int tier = packet.getInt(41); // VIP tier.
			if (tier == 0) {
				tierName = " ";
				tierColor = 0;
			} else if (tier == 1) {
				tierName = "Bạc ";
				tierColor = 14540253;
			} else if (tier == 2) {
				tierName = "Vàng ";
				tierColor = 16776960;
			} else {
				tierName = "Kim cương ";
				tierColor = 255;
			}

			String vipText[] = { "Vip: ", tierName,
					new StringBuffer().append("(").append(vipEntry.getHigh()).append("/")
							.append(vipEntry.getValue()).append(")").toString() };
			int vipColors[] = { 16777215, 16777215, tierColor, tierColor, 13108971, 13108971 };
			this.vipBlock = new MessageBox(vipText, vipColors);
		}

		String[] moneyText = { "Tiền: ",
				new StringBuffer().append(this.money = packet.getLong(34)).append("$ - ").toString(),
				packet.getString(45) };
		int[] moneyColors = { 16777215, 16777215, 16776960, 16776960, 16777215, 16777215 };
		this.moneyBlock = new MessageBox(moneyText, moneyColors);
		this.focusable = false;
	}

	public final void paint(Graphics graphics) {
		int baseY = 4 + ImageResources.normalFont.getHeight() >> 1;
		int iconW = this.paintIcon(graphics);
		int textX = iconW + this.x;
		int textW = this.width - iconW;

		this.content.paint(graphics, textX, this.y + baseY, textW, false);
		this.levelBlock.paint(graphics, textX, this.y + this.height - baseY, textW, false);

		int offset = 0;
		if (this.vipBlock != null) { // VIP line above the middle, money below it
			this.vipBlock.paint(graphics, textX, this.y + (this.height >> 1) - --baseY, textW, false);
			offset = baseY;
		}

		this.moneyBlock.paint(graphics, textX, this.y + (this.height >> 1) + offset, textW, false);
	}

	protected final int measure(int width) {
		if (this.isChanged(width)) {
			int rowHeight = (this.vipBlock == null ? 3 : 4) * ImageResources.normalFont.getHeight() + 4;
			this.measuredSize = width << 16 | rowHeight;
			this.setCacheKey(width);
		}
		return this.measuredSize;
	}

	// Adds to the cached money and rewrites the money part (index 1)
	// of the money line.
	public final void addMoney(long delta) {
		this.money += delta;
		this.moneyBlock.setTextAt(new StringBuffer().append(this.money).append("$ - ").toString(), 1);
	}
}
