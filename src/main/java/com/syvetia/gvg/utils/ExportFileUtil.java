/*
 * Exports collected survey data to files. Manually collected sites from DBHelperSite become a KML
 * file and a CSV file in the manual collection directory. Automatically collected points and sound
 * records from a per-directory database become a KML file in the export directory. Each method
 * reads all rows first and closes the helper before building output, so writing works only on
 * in-memory lists. The KML methods build a dom4j tree with a kml root, a Document child and one
 * Placemark per record, then pretty-print it as UTF-8.
 */
package com.syvetia.gvg.utils;

import android.content.Context;

import com.csvreader.CsvWriter;
import com.syvetia.gvg.model.MyOverlayItem;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.model.SoundRecordEntity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class ExportFileUtil {

	/**人工采集点位的GPS坐标保存为KML*/
	public static boolean exportSiteKml(Context context,String fileName){
		try {
			// The output path is this directory plus "/" plus fileName with ".kml" appended, so
			// fileName "a" yields ".../a.kml".
			String manualCollectionPath = FileUtils.getManualCollectionPath();
			String filePath = fileName + ".kml";
			
			DBHelperSite dbHelperSite = new DBHelperSite(context);
			// The whole table is loaded before the helper closes on the next line, so the loop
			// below never touches the database.
			List<Site> sitesList = dbHelperSite.queryAll();
			dbHelperSite.close();

			//创建document
			Element root = DocumentHelper.createElement("kml");
			Document doc = DocumentHelper.createDocument(root);//创建Docment对象，root是该文件的根元素
			
			//添加根节点的属性
			root.addAttribute("xmlns", "http://www.opengis.net/kml/2.2")
				.addAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2")
				.addAttribute("xmlns:kml", "http://www.opengis.net/kml/2.2")
				.addAttribute("xmlns:atom", "http://www.w3.org/2005/Atom");
			
			// Placemarks hang under this Document element, not directly under the kml root.
			Element document = root.addElement("Document");
			
			//解析集合
			for (int i = 0; i < sitesList.size(); i++) {
				// An empty list still produces a file, holding an empty Document.
				Site site = sitesList.get(i);

				//坐标信息
				Element placemark = document.addElement("Placemark");
				// Concatenating with "" turns the numeric id into the attribute's string value.
				placemark.addAttribute("id", site.id + "");
				placemark.addElement("name").addText(site.name);
						
				Element description = placemark.addElement("description");
				
				// Each addCDATA call appends a separate CDATA section to description, so these
				// pseudo-tags appear in call order.
				description.addCDATA("<img src=\"" + site.image + "\"/>");
				// The user id entry is written only while logged in, and getInstance is called a
				// second time to read it.
				if(AccountUtil.getInstance(context).isLogin()){
					description.addCDATA("<用户id=\"" + AccountUtil.getInstance(context).getUserId() + "\"/>");
				}

				description.addCDATA("<区划代码=\"" + site.cityCode + "\"/>");
				description.addCDATA("<县界代码=\"" + site.countyCode + "\"/>");
				description.addCDATA("<采样线代码=\"" + site.samplingLineCode + "\"/>");
				
				description.addCDATA("<土地利用类型1_code=\"" + site.landTypeCode1 + "\"/>");
				description.addCDATA("<土地利用类型1_name=\"" + site.landType1 + "\"/>");
				description.addCDATA("<土地利用类型2_code=\"" + site.landTypeCode2 + "\"/>");
				description.addCDATA("<土地利用类型2_name=\"" + site.landType2 + "\"/>");
				
				// Child land types are optional. Each entry writes its name pair, plus a _code
				// pair only when the matching code in landTypeChildCodes is above zero, so a code
				// of 0 leaves out the _code line.
				if(site.landTypeChilds != null && !site.landTypeChilds.isEmpty()){
					Iterator<Map.Entry<String, String>> it = site.landTypeChilds.entrySet().iterator(); 
					while(it.hasNext()) { 
						Map.Entry<String, String> entry = it.next(); 
						description.addCDATA("<" + entry.getKey() + "=\"" + entry.getValue() + "\"/>");
						if(site.landTypeChildCodes.get(entry.getKey()) > 0){
							description.addCDATA("<" + entry.getKey() + "_code=\"" + site.landTypeChildCodes.get(entry.getKey()) + "\"/>");
						}
						
					} 		   
				}
				
				description.addCDATA("<方向=\"" + site.azimuth + "\"/>");
				
				//时间
				description.addCDATA("<时间=\"" + site.time + "\"/>");
				description.addCDATA("<录音文件=\"" + site.soundFile + "\"/>");
				description.addCDATA("<录音长度_秒=\"" + site.soundTime + "\"/>");
				
				//实际位置坐标
				if(!StringUtil.isEmpty(site.remarkMapAbout)){
					description.addCDATA("<实际位置坐标备注名称=\"" + site.remarkMapAbout + "\"/>");
					description.addCDATA("<实际位置坐标_经度=\"" + site.remarkMapLng + "\"/>");
					description.addCDATA("<实际位置坐标_纬度=\"" + site.remarkMapLat + "\"/>");
				}
								
				description.addCDATA("<主要种植成分=\"" + site.mainPlant + "\"/>");
				description.addCDATA("<备注=\"" + site.remark + "\"/>");
				description.addCDATA("<flag=\"" + site.flag + "\"/>");
				
				// Coordinates go out as longitude, latitude, altitude, the order KML uses.
				placemark.addElement("Point").addElement("coordinates").addText(
						site.lng + "," + site.lat + "," + site.alt);
			}
	        
	        //格式化输出 
	        OutputFormat format = OutputFormat.createPrettyPrint(); 
	        format.setEncoding("utf-8"); 
	        
	        // The target directory must already exist; otherwise FileOutputStream throws and the
	        // catch below returns false.
	        FileOutputStream out = new FileOutputStream(manualCollectionPath + "/" + filePath);
	        XMLWriter writer = new XMLWriter(out, format); 
	        writer.write(doc);
	        writer.close();
			return true;
		} catch (Exception e) {
			// Any failure, whether in the query, in building the tree or in writing, is printed
			// and reported as false.
			e.printStackTrace();
			return false;
		}
	}
	
	/**自动采集点位的GPS坐标保存为KML*/
	public static boolean exportAutoKml(Context context,String newDirName,String fileName){
		try {
			String filePath = fileName + ".kml";
			
			// The database is read from Data.db inside newDirName, while the output location
			// depends only on fileName.
			DBHelperAuto dbHelper = new DBHelperAuto(context, newDirName + "/Data.db");
			List<MyOverlayItem> siteList = dbHelper.getPoint(false);
			List<SoundRecordEntity> data = dbHelper.getAllSound();
			dbHelper.close();
			
			//创建document
			Element root = DocumentHelper.createElement("kml");
			Document doc = DocumentHelper.createDocument(root);//创建Docment对象，root是该文件的根元素
			
			//添加根节点的属性
			root.addAttribute("xmlns", "http://www.opengis.net/kml/2.2")
				.addAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2")
				.addAttribute("xmlns:kml", "http://www.opengis.net/kml/2.2")
				.addAttribute("xmlns:atom", "http://www.w3.org/2005/Atom");
			
			Element document = root.addElement("Document");
			
			//声音标记
			Element sound = document.addElement("sound");
			sound.addAttribute("id", "FeatureLayer1");	
			sound.addElement("name").addText("录音记录");	
			sound.addElement("Snippet").addText("");	
			
			//坐标
			if(siteList != null && siteList.size() > 0){
				for (int i = 0; i < siteList.size(); i++) {
					MyOverlayItem site = siteList.get(i);
					
					//坐标信息
					Element placemark = document.addElement("Placemark");
					placemark.addAttribute("id", site.id + "");
					// The name joins the city and county codes with one space, for example "A B".
					placemark.addElement("name").addText(site.cityCode + " " + site.countyCode);		
				
					Element description = placemark.addElement("description");
					
					description.addCDATA("<img src=\"" + site.image + "\"/>");
					
					if(AccountUtil.getInstance(context).isLogin()){
						description.addCDATA("<用户id=\"" + AccountUtil.getInstance(context).getUserId() + "\"/>");
					}
					
					description.addCDATA("<区划代码=\"" + site.cityCode + "\"/>");
					description.addCDATA("<县界代码=\"" + site.countyCode + "\"/>");
					description.addCDATA("<采样线代码=\"" + site.samplingLineCode + "\"/>");
					description.addCDATA("<速度=\"" + site.speed + "\"/>");
					description.addCDATA("<时间=\"" + site.time + "\"/>");
					description.addCDATA("<录音文件=\"" + site.soundFile + "\"/>");
					description.addCDATA("<录音长度_秒=\"" + site.soundTime + "\"/>");
					description.addCDATA("<左右=\"" + site.left_right + "\"/>");	
					
					description.addCDATA("<主要种植成分=\"" + site.mainPlant + "\"/>");

					
					placemark.addElement("Point").addElement("coordinates").addText(
							site.lon + "," + site.lat + "," + site.alt);
				}
			}
			
			//录音数据
			if(data != null && data.size() > 0){
				for (int i = 0; i < data.size(); i++) {
					SoundRecordEntity entity = data.get(i);
					Element wave = sound.addElement("soundData");
					wave.addAttribute("id", entity.id + "");
					wave.addElement("区划代码").addText(entity.qhdm);
					wave.addElement("县界代码").addText(entity.xjdm);
					wave.addElement("采样线代码").addText(entity.cyxdm);
					wave.addElement("开始时间").addText(entity.kssj);
					wave.addElement("开始速度").addText(entity.kssd);
					wave.addElement("结束时间").addText(entity.jssj);
					wave.addElement("结束速度").addText(entity.jssd);					
					wave.addElement("录音文件").addText(entity.lywj);				
					Element point = wave.addElement("Point");
					
					// The start and end positions each join three values with commas, in the same
					// order as placemark coordinates.
					point.addElement("开始坐标").addText(entity.ksjd + "," + entity.kswd + "," + entity.ksgc);
					point.addElement("结束坐标").addText(entity.jsjd + "," + entity.jswd + "," + entity.jsgc);
				}
			}

	        //格式化输出 
	        OutputFormat format = OutputFormat.createPrettyPrint(); 
	        format.setEncoding("utf-8"); 
	        
	        // Unlike the manual export, the directory here comes from getExportFileDirPath called
	        // with fileName.
	        FileOutputStream out = new FileOutputStream(FileUtils.getExportFileDirPath(fileName) + "/" + filePath);
	        XMLWriter writer = new XMLWriter(out, format); 
	        writer.write(doc);
	        writer.close();            

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**采样点的属性信息保存为CSV*/
	public static boolean exportSiteCSV(Context context,String fileName){
		try {
			String filePath = FileUtils.getManualCollectionPath() + "/" + fileName + ".csv";
			
			DBHelperSite dbHelper = new DBHelperSite(context);
			List<Site> data = dbHelper.queryAll();
			dbHelper.close();
			
			//创建输出列名和内容
			String[] csvHeaders = new String[]{
					"id","用户id","区划代码","县界代码","采样线代码",
					"土地利用类型1_code","土地利用类型1_name","土地利用类型2_code","土地利用类型2_name",
					"土地利用类型的其他属性","名称","经度","纬度","高程","方向","时间","位图名","录音文件","录音长度_秒",
					"实际位置坐标_经度","实际位置坐标_纬度","实际位置坐标备注名称","主要种植成分","备注","flag"};
			// The file is comma-delimited and written in GBK rather than UTF-8.
			CsvWriter wr = new CsvWriter(filePath, ',', Charset.forName("GBK"));
			// Forcing the qualifier makes every field quoted, even when it holds no comma or
			// quote.
			wr.setForceQualifier(true);
	        
			// The header has 25 columns. Each row from getStringBuf is written as it is returned,
			// so its column order has to line up with this header.
			wr.writeRecord(csvHeaders);
			for (int i = 0; i < data.size(); i++) {
				Site entity = data.get(i);
				wr.writeRecord(entity.getStringBuf(context));
			}
			wr.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}	

}
