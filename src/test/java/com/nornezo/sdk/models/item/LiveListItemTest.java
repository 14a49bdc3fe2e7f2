package com.nornezo.sdk.models.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveListItemTest {

    @Test
    public void channelReadsItsProgrammesAndKeepsDefaultsForNullKeys() throws Exception {
        LiveListItem item = new LiveListItem(new JSONObject(
                "{\"id\":\"7\",\"name\":\"CH7\",\"abstract\":null,\"url\":null,"
                        + "\"livebill\":{\"now\":{\"name\":\"News\"},\"next\":{\"name\":\"Film\"}}}"));
        assertEquals("7", item.id);
        assertEquals("", item.desc);
        assertNull(item.url);
        assertEquals("News", item.livebill.now.name);
        assertEquals("Film", item.livebill.next.name);
    }
}
