/*
 * Edits a date as three child controls in one row after a label: a day list, a month list and a
 * year text field. Key and touch input go to the child chosen by focusIndex, and after each
 * handled event the chosen day and month are copied back into dayValue and monthValue. Whenever
 * the month changes or focus leaves the year field, the day list is rebuilt so its length fits
 * that month and year. getLabel joins the three parts into a year-month-day string, or gives null
 * when the year is out of range.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class DatePicker extends MenuItem {
    private DropDownList dayPicker;
    private DropDownList monthPicker;
    private VietTextField yearField;
    /**
     * 1-based values kept in step with the children; yearValue is also updated when a February
     * rebuild parses the year text.
     */
    private int dayValue;
    private int monthValue;
    private int yearValue;
    /**
     * Index into pickers: 0 is the day, 1 the month, 2 the year.
     */
    private int focusIndex = 0;
    private MenuItem[] pickers;
    /**
     * When set and the screen is wider than 240, paint starts the day list at a fixed
     * quarter-screen offset instead of right after the label.
     */
    boolean compact;

    public DatePicker(String label, String date, TlvSet data) {
        // Values below the minimum are raised: day and month to 1, year to 1970.
        this.dayValue = Math.max(Integer.parseInt(FormatUtil.getSuffix(date)), 1);
        this.monthValue = Math.max(Integer.parseInt(FormatUtil.getMiddle(date)), 1);
        this.yearValue = Math.max(Integer.parseInt(FormatUtil.getPrefix(date)), 1970);
        this.monthPicker = new DropDownList(new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"}, "");
        this.monthPicker.selectedIndex = this.monthValue - 1;
        this.yearField = new VietTextField(null, null, data, 1, 4, 0, false, 0);
        this.yearField.setText((new StringBuffer()).append(this.yearValue).append("").toString());
        // Must run before pickers is built, because it creates dayPicker, and while pickers is
        // still null it skips copying old bounds.
        this.updateDayRange();
        this.pickers = new MenuItem[]{this.dayPicker, this.monthPicker, this.yearField};
        super.label = label;
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        // Leaving the year field re-checks February's length against the typed year.
        if (this.focusIndex == 2 && !focused) {
            this.updateDayRange();
        }

        this.pickers[this.focusIndex].setFocused(focused);
    }

    /**
     * February reads the year field: a year divisible by 4 but not by 100, or divisible by 400,
     * gives 29 days (2000 gives 29, 1900 gives 28), and unparsable text gives 29.
     */
    private void updateDayRange() {
        int days;
        if (this.monthValue == 2) {
            try {
                int year;
                if ((year = Integer.parseInt(this.yearField.getLabel())) % 4 == 0 && year % 100 != 0 || year % 100 == 0 && year % 400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }

                this.yearValue = year;
            } catch (Exception e) {
                days = 29;
            }
        } else if (this.monthValue < 8 ? this.monthValue % 2 == 1 : this.monthValue % 2 == 0) {
            days = 31;
        } else {
            days = 30;
        }

        this.dayPicker = new DropDownList(null);

        for(int day = 0; day < days; ++day) {
            // The check is day < 9 because the label is day + 1: index 8 gives "09" and index 9
            // gives "10".
            this.dayPicker.addItem((new StringBuffer()).append(day < 9 ? "0" : "").append(day + 1).append("").toString());
        }

        // A day past the new month's end is pulled back, so day 31 becomes 30 when the month
        // switches to April.
        this.dayValue = days < this.dayValue ? days : this.dayValue;
        this.dayPicker.selectedIndex = this.dayValue - 1;
        // pickers is null only during construction; after that the new list takes over the old
        // list's bounds and slot, so hit tests work before the next paint.
        if (this.pickers != null) {
            this.dayPicker.setBounds(this.pickers[0].x, this.pickers[0].y, this.pickers[0].getWidth(), this.pickers[0].getHeight());
            this.pickers[0] = this.dayPicker;
        }

    }

    public final boolean containsPoint(int px, int py) {
        return this.dayPicker.containsPoint(px, py) || this.monthPicker.containsPoint(px, py) || this.yearField.containsPoint(px, py);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(16777215);
        // The label is drawn 2 px in, at half the row height, and the children follow it.
        ImageResources.normalFont.drawText(super.label, super.x + 2, super.y + (super.height >> 1), 6, graphics);
        int dayX = super.x + 2 + ImageResources.normalFont.getTextWidth(super.label);
        if (this.compact && SoftKeyScreen.screenWidth > 240) {
            dayX = (SoftKeyScreen.screenWidth >> 2) - 8 + super.x;
        }

        // Bounds are set on every paint, so containsPoint and handleTouch use the positions from
        // the last paint.
        this.dayPicker.setBounds(dayX, super.y, this.dayPicker.getMeasuredWidth(0), this.dayPicker.getMeasuredHeight(0));
        this.dayPicker.paint(graphics);
        int monthX = dayX + (this.dayPicker.getWidth() + 5);
        this.monthPicker.setBounds(monthX, super.y, this.monthPicker.getMeasuredWidth(0), this.monthPicker.getMeasuredHeight(0));
        this.monthPicker.paint(graphics);
        int yearX = monthX + (this.monthPicker.getWidth() + 14);
        // The year field is as wide as six zero digits in the normal font.
        this.yearField.setBounds(yearX, super.y, ImageResources.normalFont.getTextWidth("000000"), this.yearField.getMeasuredHeight(0));
        this.yearField.paint(graphics);
    }

    public final boolean handleKey(int keyCode) {
        // The focused child gets the key first, and values are synced only when it consumes the
        // key; year text that no longer matches yearValue triggers a rebuild.
        if (this.pickers[this.focusIndex].handleKey(keyCode)) {
            if (this.focusIndex == 0 && this.dayPicker.selectedIndex + 1 != this.dayValue) {
                this.dayValue = this.dayPicker.selectedIndex + 1;
            }

            if (this.focusIndex == 1) {
                if (this.monthPicker.selectedIndex + 1 != this.monthValue) {
                    this.monthValue = this.monthPicker.selectedIndex + 1;
                    this.updateDayRange();
                }
            } else if (this.focusIndex == 2 && !this.yearField.getLabel().equals((new StringBuffer()).append("").append(this.yearValue).toString())) {
                this.updateDayRange();
            }

            return true;
        } else if (keyCode == -2) {
            // Adding 3 - 1 keeps the index non-negative when wrapping back: 0 goes to 2, 2 goes to
            // 1.
            this.selectPicker((this.focusIndex + 3 - 1) % 3);
            return true;
        } else if (keyCode == -5) {
            this.selectPicker((this.focusIndex + 1) % 3);
            return true;
        } else {
            return false;
        }
    }

    public final boolean handleTouch(byte action, int px, int py) {
        // On action 20 focus first moves to the child under the point, so that child then handles
        // the same event.
        if (action == 20) {
            for(int index = 0; index < 3; ++index) {
                if (this.pickers[index].containsPoint(px, py)) {
                    this.selectPicker(index);
                    break;
                }
            }
        }

        if (this.pickers[this.focusIndex].handleTouch(action, px, py)) {
            if (this.focusIndex == 0 && this.dayPicker.selectedIndex + 1 != this.dayValue) {
                this.dayValue = this.dayPicker.selectedIndex + 1;
            }

            // Year edits are not checked here; they take effect through selectPicker when focus
            // leaves the year field.
            if (this.focusIndex == 1 && this.monthPicker.selectedIndex + 1 != this.monthValue) {
                this.monthValue = this.monthPicker.selectedIndex + 1;
                this.updateDayRange();
            }

            return true;
        } else {
            return false;
        }
    }

    private void selectPicker(int index) {
        if (index != this.focusIndex) {
            this.pickers[this.focusIndex].setFocused(false);
            if (this.focusIndex == 2) {
                this.updateDayRange();
            }

            this.pickers[index].setFocused(true);
            this.focusIndex = index;
        }
    }

    /**
     * Height is the font height plus 12. The result packs width in the high 16 bits and height in
     * the low 16, and is recomputed only when isChanged reports a new width.
     */
    protected final int measure(int width) {
        if (this.isChanged(width)) {
            int rowHeight = ImageResources.normalFont.getHeight() + 12;
            super.measuredSize = width << 16 | rowHeight;
            this.setCacheKey(width);
        }

        return super.measuredSize;
    }

    public final String getLabel() {
        // Builds, for example, "2001-03-09" from the year text, the month item and the day item,
        // or gives null when isValidDate fails.
        return !this.isValidDate() ? null : (new StringBuffer()).append(this.yearField.getLabel()).append("-").append(this.monthPicker.getSelectedItem()).append("-").append(this.dayPicker.getSelectedItem()).toString();
    }

    private boolean isValidDate() {
        try {
            int year = Integer.parseInt(this.yearField.getLabel());
            Calendar calendar = Calendar.getInstance();
            // Calendar.get(1) is the YEAR field, so years from 1970 through the current year pass;
            // text that fails to parse gives false.
            return year >= 1970 && year <= calendar.get(1);
        } catch (Exception e) {
            return false;
        }
    }
}
