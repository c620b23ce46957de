package zennotec.launcher.scifi.utils;

/**
 * One wallpaper from the server list; paths are relative to Constants.BASE_URL, the size is in MB
 * and the price is "free" or "paid".
 */
public class WallListSingle {
    private String wall_path, wall_category, wall_thum, wall_price, wall_size;

    public WallListSingle(String wall_path, String wall_category, String wall_thum, String wall_price, String wall_size) {
        this.wall_path = wall_path;
        this.wall_category = wall_category;
        this.wall_thum = wall_thum;
        this.wall_price = wall_price;
        this.wall_size = wall_size;
    }

    public String getWall_path() {
        return wall_path;
    }

    public String getWall_category() {
        return wall_category;
    }

    public String getWall_thum() {
        return wall_thum;
    }

    public String getWall_price() {
        return wall_price;
    }

    public String getWall_size() {
        return wall_size;
    }
}
