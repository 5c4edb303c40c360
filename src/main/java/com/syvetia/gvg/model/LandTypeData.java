/*
 * Parses a property-list file into a two-level tree of code/name entries. Top entries carry child
 * lists, and children carry a subDataID string. analyzeData builds the tree inside an RxJava
 * flatMap and reports empty input and parser exceptions as error signals. getValue turns absent
 * keys into empty strings.
 */
package com.syvetia.gvg.model;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.syvetia.gvg.R;
import com.syvetia.gvg.base.GVGApplication;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LandTypeData {
    private String code;
    private String name;
    private String subDataID;
    private List<LandTypeData> subitems;

    /**
     * Leaf form: subitems stays null, so callers must check for null rather than for an empty
     * list.
     */
    public LandTypeData(String code, String name, String subDataID) {
        this.code = code;
        this.name = name;
        this.subDataID = subDataID;
    }

    /**
     * Parent form: subDataID stays null. analyzeData uses only this form for top-level entries.
     */
    public LandTypeData(String code, String name, List<LandTypeData> subitems) {
        this.code = code;
        this.name = name;
        this.subitems = subitems;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSubDataID() {
        return subDataID;
    }

    public List<LandTypeData> getSubitems() {
        return subitems;
    }

    /**
     * Subscription triggers the parse. A null root, or a missing or empty "Data" array, gives the
     * localized empty-file error, and parser exceptions are forwarded as they are.
     */
    static public Observable<List<LandTypeData>> analyzeData(File file) {
        return Observable.just(file).flatMap(f -> {
            NSDictionary rootDict;
            try {
                rootDict = (NSDictionary) PropertyListParser.parse(f);
                if (rootDict == null) {
                    return Observable.error(new Throwable(GVGApplication.getAppContext().getString(R.string.error_file_empty)));
                }
                NSArray data = (NSArray) rootDict.objectForKey("Data");
                if (data == null || data.count() == 0) {
                    return Observable.error(new Throwable(GVGApplication.getAppContext().getString(R.string.error_file_empty)));
                }

                List<LandTypeData> dataList = new ArrayList<>();
                for (int i = 0; i < data.count(); i++) {
                    NSDictionary dict = (NSDictionary) data.objectAtIndex(i);
                    String code = getValue(dict, "code");
                    String name = getValue(dict, "name");
                    NSArray subitems = (NSArray) dict.objectForKey("subitems");
                    // Top-level entries without a non-empty "subitems" array are dropped. For
                    // example, three entries where one has no children give a two-item list. If no
                    // entry has children, the result is an empty list, not an error.
                    if (subitems != null && subitems.count() != 0) {
                        List<LandTypeData> subItems = new ArrayList<>();
                        // Children are read one level deep. Any "subitems" inside a child are
                        // ignored, and each child becomes a leaf holding its subDataID.
                        for (int j = 0; j < subitems.count(); j++) {
                            NSDictionary subDict = (NSDictionary) subitems.objectAtIndex(j);
                            String subCode = getValue(subDict, "code");
                            String subName = getValue(subDict, "name");
                            String subDataID = getValue(subDict, "subDataID");
                            subItems.add(new LandTypeData(subCode, subName, subDataID));
                        }
                        dataList.add(new LandTypeData(code, name, subItems));
                    }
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


    /**
     * A child without "subDataID" gets "" here, not null.
     */
    private static String getValue(NSDictionary dict, String name) {
        NSObject value = dict.objectForKey(name);
        return value == null ? "" : value.toJavaObject().toString();
    }
}
