/*
 * Holds the Vietnamese menu labels in two tables, full and abbreviated, picked once when the class
 * loads from the screen width then in SoftKeyScreen. Callers read entries either by an id offset
 * or by direct index.
 */
package unnamed;

public final class MenuLabels
{

    // short labels are used on narrow screens
    private static String[] labels = SoftKeyScreen.screenWidth > 200
            ? new String[]
            {
        "Games", "Chợ quê", "Danh tính", "Tin thư", "Chat chit", "Ch.công", "Loa làng", "Bang hội",
        "Caro", "Cờ Tướng", "Cờ Úp", "Cờ Vây", "Cờ Thế",
        "Xì dzách", "Bài cào", "Tam cúc",
        "Nạp tiền", "Vật phẩm","Avatar","Theme",
        "Thông tin", "Tài sản", "Bằng hữu", "Ch.công", "Tặng game", "Quay lại",
        "Đăng nhập", "Đăng xuất", "Trở về", "Đăng ký", "Ngày sinh", "Giới tính", "Họ tên", "Level", "Địa chỉ", "Ngẫu nhiên"

    }
            : new String[]
            {
        "Games", "Chợ quê", "D.tính", "T.thư", "Chat", "C.công", "Loa làng", "B.hội",
        "Carô", "Tướng", "Cờ Úp", "Vây", "Thế",
        "Xì dzách", "Bài cào", "Tam cúc",
        "N.tiền", "V.phẩm","Avatar","Theme",
        "T.tin", "Tài sản", "B.hữu", "Ch.công", "Tặng game", "Q.lại",
        "Đ.nhập", "Đ.xuất", "Tr.về", "Đ.ký", "N.sinh", "G.tính", "H.tên", "Lv", "Đ.chỉ", "Ng.Nhiên"

    };

    public static String getLabel(int id)
    {
        // The id is shifted down by 12, so id 12 reads index 0 and id 20 reads index 8 ("Caro").
        return labels[id + 8 - 20];
    }

    public static String getLabelByIndex(int index)
    {
        // Direct index into the table; getLabelAt does exactly the same.
        return labels[index];
    }

    public static String getLabelAt(int index)
    {
        return labels[index];
    }

}
