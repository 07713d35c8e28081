/*
 * Feed reply whose items are typed Object, so Gson turns each one into maps, lists, strings,
 * doubles or booleans.
 */
package im.skillbee.candidateapp.models.FeedModels;

import java.util.List;

public class FeedModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Object> items;

        public List<Object> getItems() {
            return items;
        }
    }
}
