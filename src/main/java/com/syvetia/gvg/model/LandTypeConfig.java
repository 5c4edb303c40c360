/*
 * Holds a code, name and file string, and builds a list of them from a property-list file whose
 * root "Data" array holds one dictionary per entry. analyzeData does the parsing inside an RxJava
 * flatMap, so the file is read only when the returned source is subscribed. Every outcome,
 * including empty input and parser exceptions, reaches the subscriber as a value or an error
 * signal rather than a throw. getValue turns each dictionary entry into a string.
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
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LandTypeConfig {
    private String code;
    private String name;
    private String file;

    public LandTypeConfig(String code, String name, String file) {
        this.code = code;
        this.name = name;
        this.file = file;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "LandTypeConfig{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", file='" + file + '\'' +
                '}';
    }


    /**
     * A null root, or a missing or empty "Data" array, yields the localized empty-file error.
     * Otherwise each element becomes one entry in array order, e.g. two dictionaries give a
     * two-item list. The five caught parser exception types are passed on unchanged through
     * Observable.error. A root or element of another plist type makes the cast throw inside
     * flatMap, which RxJava also delivers as an error.
     */
    static public ObservableSource<List<LandTypeConfig>> analyzeData(File file) {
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

                List<LandTypeConfig> dataList = new ArrayList<>();
                for (int i = 0; i < data.count(); i++) {
                    NSDictionary dict = (NSDictionary) data.objectAtIndex(i);
                    String code = getValue(dict, "code");
                    String name = getValue(dict, "name");
                    String file1 = getValue(dict, "file");

                    dataList.add(new LandTypeConfig(code, name, file1));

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
     * Uses the plist object's Java value as a string, so a missing key gives "" rather than null,
     * and an integer 12 gives "12".
     */
    private static String getValue(NSDictionary dict, String name) {
        NSObject value = dict.objectForKey(name);
        return value == null ? "" : value.toJavaObject().toString();
    }
}
