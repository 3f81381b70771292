/*
 * Walks the app's compiled AndroidManifest.xml with a pull parser. It maps each receiver, service
 * and activity to a list holding the component's full class name followed by the action names
 * declared inside it. A component stays current from its start tag to its end tag, so only actions
 * met in between are attached to it.
 */
package com.m4399.framework.utils;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.support.v4.util.ArrayMap;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取 AndroidManifest.xml utils
 *
 */
public class AndroidManifestUtils {
	/**
	 * 取得 AndroidManifest.xml 中所有的 receiver, service, activity 以及他们的
	 * action
	 * 
	 * @param assetManager
	 * @param packageName
	 * @return
	 */
	public static ArrayMap<String, List<String>> getActionMap(
			AssetManager assetManager, String packageName) {
		// 存放 receiver, service, activity的action 数据
		ArrayMap<String, List<String>> actionMap = new ArrayMap<String, List<String>>();
		try {
			XmlResourceParser xmlParser = assetManager
					.openXmlResourceParser("AndroidManifest.xml");
			// 内部节点名(静态广播使用)
			if (xmlParser != null) {
				int eventType = xmlParser.getEventType();// 产生第一个事件
				String localName = null;
				// 当前是否处于节点中(receiver与action, service与action都有关联)
				String currentParentNodeKey = null;
				// 第一个节点为xml header,不需要关注
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// 判断如果其属性为 android:name,
						// 则将属性值(如:activity的名字)和节点的key值(如：application)返回
						localName = xmlParser.getName();
						if ("receiver".equals(localName)
								|| "service".equals(localName)
								|| "activity".equals(localName)) {
							// 当前即将进入到receiver/service/activity头中
							currentParentNodeKey = xmlParser
									.getAttributeValue(
											"http://schemas.android.com/apk/res/android",
											"name");
							// 名字以.开头时需要补全包名
							if (currentParentNodeKey.startsWith(".")) {
								// A name such as ".Main" with packageName "com.a" becomes
								// "com.a.Main"; fully qualified names are kept as they are.
								currentParentNodeKey = packageName
										+ currentParentNodeKey;
							}
							// For activity "com.a.Main" with a MAIN action, the list ends up as
							// ["com.a.Main", "android.intent.action.MAIN"]. A repeated component
							// name replaces the earlier list.
							List<String> actionList = new ArrayList<String>();
							// 自己本身也加入到actionlist中作为一个自身命令，并不是一个action
							actionList.add(currentParentNodeKey);
							actionMap.put(currentParentNodeKey, actionList);
						} else if ("action".equals(localName)
								&& currentParentNodeKey != null) {
							// Actions outside any component are skipped, because the key is null
							// there.
							List<String> actionList = actionMap
									.get(currentParentNodeKey);
							if (actionList != null) {
								actionList
										.add(xmlParser
												.getAttributeValue(
														"http://schemas.android.com/apk/res/android",
														"name"));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// 进入到更外一层
						localName = xmlParser.getName();
						if ("receiver".equals(localName)
								|| "service".equals(localName)
								|| "activity".equals(localName)) {
							// Clearing the key stops actions met after this component closes from
							// being attached to it.
							currentParentNodeKey = null;
						}
						break;
					default:
						break;
					}
					eventType = xmlParser.next();
				}
				xmlParser.close();
			}
		} catch (Exception e) {
			// Any exception, for example from a component without android:name, ends parsing, and
			// the map built so far is returned.
			e.printStackTrace();
		}
		return actionMap;
	}
}
