/*
 * Parses one named group of option lists from a property-list file into titled lists of SubData
 * name/code pairs. analyzeData walks from the root dictionary to its "subData" dictionary, then to
 * the array stored under varName. Each element yields a title, an integer type, a maxID string and
 * its items. getValue supplies strings, with "" for absent keys.
 */
package com.syvetia.gvg.model;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LandTypeSubData {

    private String title;

    private int type;

    private String maxID;

    private List<SubData> subitems;

    public LandTypeSubData(String title, int type, String maxID, List<SubData> subitems) {
        this.title = title;
        this.type = type;
        this.maxID = maxID;
        this.subitems = subitems;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getMaxID() {
        return maxID;
    }

    public List<SubData> getSubitems() {
        return subitems;
    }

    /**
     * varName selects which array inside "subData" is read. A null root gives one fixed message. A
     * missing "subData" and a missing or empty array both give a second message, so callers cannot
     * tell those two cases apart by message.
     */
    static public Observable<List<LandTypeSubData>> analyzeData(File file, String varName) {
        return Observable.just(file).flatMap(f -> {
            NSDictionary rootDict;
            try {
                rootDict = (NSDictionary) PropertyListParser.parse(f);
                if (rootDict == null) {
                    return Observable.error(new Throwable("文件为空"));
                }
                NSDictionary subDataDict = (NSDictionary) rootDict.objectForKey("subData");
                if (subDataDict == null) {
                    return Observable.error(new Throwable("未找到对应数据"));
                }
                NSArray data = (NSArray) subDataDict.objectForKey(varName);
                if (data == null || data.count() == 0) {
                    return Observable.error(new Throwable("未找到对应数据"));
                }

                List<LandTypeSubData> dataList = new ArrayList<>();
                for (int i = 0; i < data.count(); i++) {
                    NSDictionary dict = (NSDictionary) data.objectAtIndex(i);
                    String title = getValue(dict, "title");
                    // Integer.valueOf throws NumberFormatException when "type" is absent (getValue
                    // gives "") or non-numeric, e.g. "2a". Thrown inside flatMap, it reaches
                    // subscribers as an error and ends the whole parse.
                    int type = Integer.valueOf(getValue(dict, "type"));
                    String maxID = getValue(dict, "maxID");
                    NSArray subitems = (NSArray) dict.objectForKey("subitems");
                    // Groups with no items are skipped, so the result can be shorter than the
                    // array, or empty.
                    if(subitems==null || subitems.count()==0){
                        continue;
                    }
                    List<SubData> subDataList = new ArrayList<>();
                    for (int j = 0; j < subitems.count(); j++){
                        NSDictionary subDict = (NSDictionary) subitems.objectAtIndex(j);
                        String name = getValue(subDict, "name");
                        String code = getValue(subDict, "code");
                        // Items read from the file are never custom, because the two-argument
                        // SubData constructor leaves isCustom false.
                        subDataList.add(new SubData(name,code));
                    }
                    dataList.add(new LandTypeSubData(title,type,maxID,subDataList));
                }
                return Observable.just(dataList);
            } catch (IOException e) {
                return Observable.error(e);
            } catch (PropertyListFormatException e) {
                return Observable.error(e);
            } catch (ParseException e) {
                return Observable.error(e);
            } catch (ParserConfigurationException e) {
                return Observable.error(e);
            } catch (SAXException e) {
                return Observable.error(e);
            }
        });
    }


    private static String getValue(NSDictionary dict, String name) {
        NSObject value = dict.objectForKey(name);
        return value == null ? "" : value.toJavaObject().toString();
    }

}
