/*
 * Runs on-device self-tests of the frequency-vector text matcher against several documents. Each
 * test reads its text from app assets or an inline string and asks the matcher for a cached index
 * under the document's name. When that index comes back empty, the test builds one from the text
 * and saves it. For every query pattern it then builds a match table, turns the table into search
 * regions, logs the regions and asks the matcher to retrieve the text at those regions. Each test
 * creates its own matcher and storage, so no index objects pass between tests.
 */
package mk.advanced.computing.test.android;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import mk.advanced.computing.sequence.FIndex;
import mk.advanced.computing.sequence.IndexingFrequencyVectorMatch;
import mk.advanced.computing.test.ISelfTest;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.android.DeviceFileStorage;
import mk.advanced.computing.util.android.DeviceLogger;
import mk.app.service.util.Util;

public class TesterIndexingFrequencyVectorMatch extends TesterBasic {

	/**
	 * Simple class name used as the log tag by every test, including the nested ones, so all their
	 * output shares one tag.
	 */
	private static final String TAG = TesterIndexingFrequencyVectorMatch.class.getSimpleName();

	/**
	 * Runs the listed tests one after another with the same context. The context must be an
	 * Android Context, because each test casts it to reach the files directory and the assets;
	 * anything else throws ClassCastException in the first test. Nothing here catches exceptions,
	 * so a failure in one test stops the ones after it.
	 */
	public static void selfTest(Object context) {
		// Only these four tests run from here; ShortStringTest is not listed and runs only when
		// called directly.
		ISelfTest[] SelfTestArray = {
				new EnglishDocumentTest(),
				new EnglishWordListTest(),
				new ChineseDocumentTest(),
				new QnAChineseDocumentTest(),
		};
		for (ISelfTest tester : SelfTestArray) {
			tester.selfTest(context);
		}
	}

	/**
	 * Builds one log line by string concatenation and appends ", " after every value, so the line
	 * always ends in a trailing separator. For example, regions [12, 40] give "Search Regions: 12,
	 * 40, ", and an empty list gives just the prefix.
	 */
	private static void dumpSearchRegions(ArrayList<Integer> searchRegions) {
		getLogger().d(TAG, "dumpSearchRegions()");
		String regionsDump = "Search Regions: ";
		for (Integer region : searchRegions) {
			regionsDump += region + ", ";
		}
		getLogger().d(TAG, regionsDump);
	}

	/**
	 * Queries a question-and-answer Chinese document with patterns made of space-separated keyword
	 * groups. Some later patterns repeat the same keywords in a different order.
	 */
	public static class QnAChineseDocumentTest implements ISelfTest {
		@Override
		public void selfTest(Object context) {
			// The storage given to the matcher is rooted at the app's private files directory, so
			// the index caches saved and loaded below live there.
			File rootDir = ((Context) context).getFilesDir();
			IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(new DeviceLogger(), new DeviceFileStorage(rootDir));
			// Test messages go through the matcher's own logger rather than the static getLogger
			// used by dumpSearchRegions.
			ILog log = ifv.getLogger();
			String documentName, text, pattern;
			long[][] matchTable;
			ArrayList<FIndex> textIndexArray;
			ArrayList<Integer> searchRegions;

			documentName = "TestDocumentQnAChinese.txt";
			// The same documentName both selects the asset and keys the index cache. Only the name
			// is passed to loadFIndexCache, so the lookup does not depend on the text just read.
			text = Util.readAssetFileText((Context) context, documentName);
			log.d(TAG, "text.length:" + text.length());

			// The result is dereferenced straight away, so loadFIndexCache must return a list,
			// possibly empty, rather than null.
			textIndexArray = ifv.loadFIndexCache(documentName);
			log.d(TAG, "Loaded FIndex size:" + textIndexArray.size());
			// An empty list counts as a cache miss. The index is then built from the full text and
			// saved under the same name, so later runs can load it instead of rebuilding.
			if (textIndexArray.size() == 0) {
				textIndexArray = ifv.createFIndexArray(text);
				ifv.saveFIndexCache(documentName, textIndexArray);
			}

			log.d(TAG, "FIndex Array size:" + textIndexArray.size());

			// Every query follows the same four-step order. First the pattern is matched against
			// the index to get a table. Then that table and the same pattern give the regions. The
			// regions are logged. Finally they are resolved against the same text that was
			// indexed.
			pattern = "訂購方式 傳真 劃撥";
			log.d(TAG, "pattern:" + pattern);
			// The table is built from the shared index. findSearchRegions gets the pattern again
			// alongside it, so the two arguments must come from the same pattern string.
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			// The text passed here must be the text the index was built from, since the regions
			// come from that index. Nothing from this call is kept by the test.
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "查詢不到 我的訂單";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "一次付清 付款方式 分期付款";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "訂單狀態 授權失敗 銀行請款";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "完成付款 商品何時送達";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// Mixes longer phrases with several keyword groups to see how regions are chosen when
			// a pattern has four parts.
			pattern = "轉帳 確認筆款項是我 可以我訂購 其他人付款嗎";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "商品收到 保固書沒蓋章";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "轉帳帳號 無法轉帳 出現問題";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// Uses the same keywords as the previous pattern in another order, with one group
			// shortened, so the two results can be compared in the log.
			pattern = "無法轉帳 轉帳帳號 問題";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);
		}
	}

	/**
	 * Same load-or-build flow as the question-and-answer test, run on a general Chinese document.
	 * Its patterns cover Chinese keywords, mixed Chinese and Latin names, and numeric dates.
	 */
	public static class ChineseDocumentTest implements ISelfTest {
		@Override
		public void selfTest(Object context) {
			File rootDir = ((Context) context).getFilesDir();
			IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(new DeviceLogger(), new DeviceFileStorage(rootDir));
			ILog log = ifv.getLogger();
			String documentName, text, pattern;
			long[][] matchTable;
			ArrayList<FIndex> textIndexArray;
			ArrayList<Integer> searchRegions;

			documentName = "TestDocumentChinese.txt";
			text = Util.readAssetFileText((Context) context, documentName);
			log.d(TAG, "text.length:" + text.length());

			// Uses a cache name of its own, so this document's index is stored apart from the
			// other tests' indexes.
			textIndexArray = ifv.loadFIndexCache(documentName);
			log.d(TAG, "Loaded FIndex size:" + textIndexArray.size());
			if (textIndexArray.size() == 0) {
				textIndexArray = ifv.createFIndexArray(text);
				ifv.saveFIndexCache(documentName, textIndexArray);
			}

			log.d(TAG, "FIndex Array size:" + textIndexArray.size());

			pattern = "維基百科 格式 準則";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "中國 金銀銅 貨幣";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "金圓券 銀圓券 政府";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "古典 經濟學 凱恩斯";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// A mixed-script pattern: Chinese name groups followed by Latin-alphabet words, in one
			// query against the same index.
			pattern = "尼可拉斯 塔雷伯 Nassim Nicholas Taleb";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// A pattern made only of space-separated digit groups.
			pattern = "2007 10 27";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The same date written with a CJK year-month form and with slashes, which checks how
			// separators inside a group affect matching.
			pattern = "2001年11月 2007/10/27";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);
		}
	}

	/**
	 * Runs the load-or-build flow on an English document. Its patterns include a single token, a
	 * date with punctuation, full sentences, and word-order reversals of earlier patterns.
	 */
	public static class EnglishDocumentTest implements ISelfTest {
		@Override
		public void selfTest(Object context) {
			File rootDir = ((Context) context).getFilesDir();
			IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(new DeviceLogger(), new DeviceFileStorage(rootDir));
			ILog log = ifv.getLogger();
			String documentName, text, pattern;
			long[][] matchTable;
			ArrayList<FIndex> textIndexArray;
			ArrayList<Integer> searchRegions;

			documentName = "TestDocumentEnglish.txt";
			text = Util.readAssetFileText((Context) context, documentName);
			log.d(TAG, "text.length:" + text.length());

			textIndexArray = ifv.loadFIndexCache(documentName);
			log.d(TAG, "Loaded FIndex size:" + textIndexArray.size());
			if (textIndexArray.size() == 0) {
				textIndexArray = ifv.createFIndexArray(text);
				ifv.saveFIndexCache(documentName, textIndexArray);
			}

			log.d(TAG, "FIndex Array size:" + textIndexArray.size());

			pattern = "APMEX";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The pattern contains a period, a comma and digits, so it tests punctuation inside a
			// query.
			pattern = "Aug. 15, 2014";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "price based U.S. dollar (USD) Silver";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The pattern contains a currency sign and a comma-grouped number.
			pattern = "Silver coin values purchased are over $10,000";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "The LBMA Silver Price is set electronically";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "coins minted before 1965 were typically 90% Silver";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "components that influence Silver prices";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The words of the previous pattern in reverse order, so the logged regions of the
			// pair show how much word order matters to the match.
			pattern = "prices Silver influence that components";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "APMEX Silver Gold price charts";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The previous pattern's words reversed, giving a second order-sensitivity pair.
			pattern = "charts price Gold Silver APMEX";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);
		}
	}

	/**
	 * Runs the flow on a word-list asset. The patterns are a plain word, a word with a number, a
	 * prefix, words split by spaces, and misspelled variants.
	 */
	public static class EnglishWordListTest implements ISelfTest {
		@Override
		public void selfTest(Object context) {
			File rootDir = ((Context) context).getFilesDir();
			IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(new DeviceLogger(), new DeviceFileStorage(rootDir));
			ILog log = ifv.getLogger();
			String documentName, text, pattern;
			long[][] matchTable;
			ArrayList<FIndex> textIndexArray;
			ArrayList<Integer> searchRegions;

			// Word-list rows are indexed like any other document text. The cache key is this asset
			// name.
			documentName = "5000_words_AmericanEnglish.txt";
			text = Util.readAssetFileText((Context) context, documentName);
			log.d(TAG, "text.length:" + text.length());

			textIndexArray = ifv.loadFIndexCache(documentName);
			log.d(TAG, "Loaded FIndex size:" + textIndexArray.size());
			if (textIndexArray.size() == 0) {
				textIndexArray = ifv.createFIndexArray(text);
				ifv.saveFIndexCache(documentName, textIndexArray);
			}

			log.d(TAG, "FIndex Array size:" + textIndexArray.size());

			pattern = "base";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// Adds a numeric group after the word, so both parts have to be matched in the same
			// text.
			pattern = "base 75887";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// A prefix of a longer word, checking matches on partial words.
			pattern = "observ";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The word split by a space into two groups.
			pattern = "obser vation";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "examination";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// Split by a space and also with letters transposed.
			pattern = "exam inatoin";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			pattern = "technological";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// Misspelled with a changed vowel and a doubled final letter.
			pattern = "technalogicall";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The word broken into three space-separated groups.
			pattern = "tech no logical";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);
		}
	}

	/**
	 * Runs against a short inline table rather than an asset. It is not in the list run by
	 * selfTest and must be called on its own.
	 */
	public static class ShortStringTest implements ISelfTest {
		@Override
		public void selfTest(Object context) {
			File rootDir = ((Context) context).getFilesDir();
			IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(new DeviceLogger(),
					new DeviceFileStorage(rootDir));
			ILog log = ifv.getLogger();
			String documentName, text, pattern;
			long[][] matchTable;
			ArrayList<FIndex> textIndexArray;
			ArrayList<Integer> searchRegions;

			// This name is not an asset; it only keys the index cache. A saved index is loaded by
			// this name, so editing the inline text below does not cause a rebuild while the saved
			// cache is not empty.
			documentName = "shortStringTest";
			// Tab-separated rows, each a number, a word, a one-letter tag, a count and a decimal.
			// The last row has no trailing newline.
			text =
				"3803 \t   residence \tn \t7332 \t0.95\n" +
				"3804 \t   shame \tn \t7347 \t0.95\n" +
				"3805 \t   meaningful \tj \t7719 \t0.90\n" +
				"3806 \t   sidewalk \tn \t7668 \t0.91\n" +
				"3807 \t   Olympics \tn \t8039 \t0.87\n" +
				"3808 \t   technological \tj \t7780 \t0.90\n" +
				"3809 \t   signature \tn \t7349 \t0.95\n" +
				"3810 \t   pleasant \tj \t7425 \t0.94\n" +
				"3811 \t   wow \tu \t8016 \t0.87\n" +
				"3812 \t   suspend \tv \t7228 \t0.96\n" +
				"3813 \t   rebel \tn \t7525 \t0.92\n" +
				"3814 \t   frozen \tj \t7474 \t0.93\n" +
				"3815 \t   desire \tv \t7454 \t0.93";

			log.d(TAG, "text.length:" + text.length());

			// Same cache-or-build step as the asset tests, keyed by the inline name above.
			textIndexArray = ifv.loadFIndexCache(documentName);
			log.d(TAG, "Loaded FIndex size:" + textIndexArray.size());
			if (textIndexArray.size() == 0) {
				textIndexArray = ifv.createFIndexArray(text);
				ifv.saveFIndexCache(documentName, textIndexArray);
			}

			log.d(TAG, "FIndex Array size:" + textIndexArray.size());

			// These three patterns repeat the last three of EnglishWordListTest. The inline table
			// contains that word, so results on the small text can be compared with the large
			// list.
			pattern = "technological";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The misspelled form, checking whether approximate matching still finds the correct
			// row in the short text.
			pattern = "technalogicall";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);

			// The split form. The index is reused from above because only the pattern changes
			// between queries.
			pattern = "tech no logical";
			log.d(TAG, "pattern:" + pattern);
			matchTable = ifv.constructMatchTable(pattern, textIndexArray);
			searchRegions = ifv.findSearchRegions(matchTable, pattern);
			dumpSearchRegions(searchRegions);
			ifv.retrieveTextSearchRegions(text, searchRegions);
		}
	}
}
