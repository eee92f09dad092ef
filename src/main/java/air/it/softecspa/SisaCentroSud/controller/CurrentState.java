/*
 * Keeps the reader's session state in static fields, so every class in the process reads and
 * writes one shared copy. Object fields start as null and int fields as 0 until code elsewhere
 * assigns them; only the two flags get an explicit false.
 */
package air.it.softecspa.SisaCentroSud.controller;

import air.it.softecspa.SisaCentroSud.model.Book;
import air.it.softecspa.SisaCentroSud.model.BookPageModel;
import air.it.softecspa.SisaCentroSud.rssreader.RSSItem;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CurrentState {
	/**
	 * Null until assigned, and getBookSize reads it without a check.
	 */
	public static ArrayList<BookPageModel> currentBookPagesList;
	public static int currentBookId;
	public static Activity currentActivity;
	public static List<Book> showcasesList;
	public static LinkedList<RSSItem> rssItems;
	public static LinkedList<RSSItem> sectionArticlesRssItems;
	public static int progressStatus;
	public static int currentPageIndex;
	public static int currentComplementarPageIndex;
	public static int currentMiniatureIndex;
	public static boolean isNewsPaperMode = false;
	public static boolean isLandscape = false;
	public static String currentBookTitle;
	
	/**
	 * Returns the page count of the open book; it needs currentBookPagesList assigned first, or
	 * the call throws a NullPointerException.
	 */
	public static int getBookSize() {
		return CurrentState.currentBookPagesList.size();
	}
}
