/*
 * Gson-mapped record of a day string, an integer score and a flag. Each field is bound to a fixed
 * JSON key, so renaming a field keeps the stored format.
 */
package ads.interstitial.cooldown;

import com.google.gson.annotations.SerializedName;

public class DailyScore {

    @SerializedName("day")
    public String day;
    @SerializedName("score")
    public int score;
    @SerializedName("hasScored")
    public boolean hasScored;
}
