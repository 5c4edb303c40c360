/*
 * Checks the three land-type parsers against one landtype.plist test resource: the scheme list,
 * the grouped data tree and the sub-data for one ID, plus how each parser fails. Each parser is
 * read synchronously by blocking on its first emission. For failures, the stream is materialized
 * first, so the error arrives as the first notification instead of being thrown.
 */
package com.syvetia.gvg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvetia.gvg.R;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.URISyntaxException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandTypeParsersTest {

    /**
     * Finds the resource on the test classpath; if it is missing, getResource returns null and
     * toURI throws a NullPointerException rather than a file error.
     */
    private File plist() throws URISyntaxException {
        return new File(getClass().getClassLoader().getResource("landtype.plist").toURI());
    }

    @Test
    public void configListsEveryEntryWithEmptyForMissingKeys() throws Exception {
        List<LandTypeConfig> configs = Observable.wrap(LandTypeConfig.analyzeData(plist())).blockingFirst();
        assertEquals(2, configs.size());
        assertEquals("ChinaCover30m.plist", configs.get(0).getFile());
        // The second entry has no file key, and the parser gives an empty string for it, not null.
        assertEquals("", configs.get(1).getFile());
    }

    @Test
    public void dataKeepsGroupsWithLeavesOnly() throws Exception {
        List<LandTypeData> groups = LandTypeData.analyzeData(plist()).blockingFirst();
        assertEquals(1, groups.size());
        LandTypeData group = groups.get(0);
        // Only one group survives because groups without leaves are dropped. The group's own
        // sub-data ID is null, while each leaf keeps its own, and "-1" is kept as an ordinary
        // value. A leaf's subitems are null rather than an empty list.
        assertNull(group.getSubDataID());
        assertEquals(3, group.getSubitems().size());
        assertEquals("11", group.getSubitems().get(0).getCode());
        assertEquals("7", group.getSubitems().get(0).getSubDataID());
        assertEquals("-1", group.getSubitems().get(1).getSubDataID());
        assertEquals("", group.getSubitems().get(2).getName());
        assertNull(group.getSubitems().get(1).getSubitems());
    }

    @Test
    public void subDataSkipsEmptyGroupsAndFailsOnMissingKeyOrType() throws Exception {
        // After empty groups are skipped, ID "7" yields two groups; the first has type 3 and an
        // item named 点击添加 at index 1.
        List<LandTypeSubData> subData = LandTypeSubData.analyzeData(plist(), "7").blockingFirst();
        assertEquals(2, subData.size());
        assertEquals(3, subData.get(0).getType());
        assertEquals("点击添加", subData.get(0).getSubitems().get(1).getName());
        assertEquals("灌溉", subData.get(1).getTitle());

        // An ID with no entry fails with this message instead of emitting an empty list;
        // materialize turns onError into a value, so blockingFirst returns it rather than
        // throwing.
        assertEquals("未找到对应数据",
                LandTypeSubData.analyzeData(plist(), "9").materialize().blockingFirst().getError().getMessage());
        // An entry whose type is not a number surfaces the NumberFormatException itself, not a
        // wrapped error.
        assertEquals(NumberFormatException.class,
                LandTypeSubData.analyzeData(plist(), "8").materialize().blockingFirst().getError().getClass());
    }

    @Test
    public void fileWithoutDataFailsWithEmptyFileMessage() throws Exception {
        File empty = File.createTempFile("empty", ".plist");
        try (FileWriter w = new FileWriter(empty)) {
            // A well-formed plist whose Data array is empty must fail with the app's localized
            // error_file_empty text, not emit an empty list.
            w.write("<?xml version=\"1.0\"?><plist version=\"1.0\"><dict><key>Data</key><array/></dict></plist>");
        }
        Throwable error = LandTypeData.analyzeData(empty).materialize().blockingFirst().getError();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_file_empty), error.getMessage());
    }
}
