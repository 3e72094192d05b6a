/*
 * Feeds fixed Chinese news texts into the shared Corpus singleton and logs the co-occurrence
 * keyword tuples it builds, as four self-test cases that each take an Android Context. Every case
 * runs the same sequence: cast the argument to Context, get Corpus.getInstance, call init, set
 * VeryConservative learning mode, then handle each document in turn. For each document it splits
 * the text into fragments with getTextSections, logs how many fragments there are, passes them to
 * learningChunk under a category and calls finish. At the end it asks buildCoOccurrenceWordArray
 * for a category and logs each tuple's content. All cases share the static Punctuation table and
 * the one instance returned by getInstance.
 */
package com.lornerex.solution.android;

import android.content.Context;

import com.lornerex.solution.cortex.CoOccurrenceWordTuple;
import com.lornerex.solution.cortex.CorpusBase;
import com.lornerex.solution.test.ISelfTest;

import java.util.ArrayList;

import mk.advanced.computing.test.android.TesterBasic;

/**
 * The nested test cases are static classes, so each can be created without an outer instance;
 * logging goes through the inherited static TesterBasic.getLogger.
 */
public class TesterCorpus extends TesterBasic
{
    /**
     * Log tag shared by every nested case, so their output appears under the outer class's simple
     * name.
     */
    private static final String TAG = TesterCorpus.class.getSimpleName();
    public static final String[] Punctuation =
            {
                    "，", "。", "？", "！", "丶", ":", ";", "(", ")", "\n",
                    "「", "」", "【", "】", "\u3000", "\u00a0",
            };

    /**
     * Turns every separator into a single space, then splits on spaces, so each run of text
     * between separators becomes one fragment. Adjacent separators leave empty strings between
     * them; for example "A，B\n\nC" becomes "A B  C", which splits into ["A","B","","C"]. Empty
     * strings at the end are dropped by split, but one at the start is kept.
     */
    private static String[] getTextSections(String content)
    {
        // The order of replacement does not matter, because each entry is replaced by a space and
        // a space is not itself in the table.
        for ( int sp = 0; sp < Punctuation.length; sp++ )
        {
            // String.replace substitutes every literal occurrence, not a regex, so "(" and ")"
            // need no escaping; reassigning the parameter leaves the caller's string unchanged.
            content = content.replace(Punctuation[sp], " ");
        }
        // The argument to split is a regex, but a single space matches itself literally; there is
        // no trimming, so a leading separator yields a leading empty fragment.
        String[] textSet = content.split(" ");

        return textSet;
    }

    /**
     * Learns four documents, each under its own category realEstate1 to realEstate4, then builds
     * and logs the co-occurrence list for each of the four.
     */
    public static class RealEstateNews implements ISelfTest
    {
        /**
         * The argument must be a Context; anything else fails the cast with ClassCastException
         * before any learning starts.
         */
        @Override
        public void selfTest(Object object)
        {
            /*
             * init
             */
            Context context = (Context) object;

            // init must come before setLearningMode and the learning calls, because all of them
            // act on the same singleton.
            Corpus corpus = Corpus.getInstance();
            corpus.init(context);
            corpus.setLearningMode(CorpusBase.LearningMode.VeryConservative);

            /*
             * add document info
             */
            String category = "realEstate1";
            // Lines inside a document are joined with "\n", which is in Punctuation, so each
            // headline or paragraph boundary also splits fragments.
            String document = "日照有價 差一層每坪可差10萬元\n" +
                    "小心！這３種朋友，比敵人更可怕小心！這3種朋友，比敵人更可怕\n" +
                    "好房網News記者陳思瑜／整理報導\n" +
                    "影響房地產價格因素，除了地點，屋子能不能照到太陽，也是重要關鍵之一，尤其是台北市房屋密集度高，相較於高樓層，低樓層日照時間短，根據蘋果日報報導指出，同一棟大樓，高低樓層的價差，每坪可能會差到快10萬元！\n" +
                    "低矮公寓旁蓋起超高新大樓，不但擋住視野也遮住採光。（好房網NEWS記者林美欣攝影）\n" +
                    "低矮公寓旁蓋起超高新大樓，不但擋住視野也遮住採光。（好房網NEWS記者林美欣攝影）\n" +
                    "© 由 好房網 提供 低矮公寓旁蓋起超高新大樓，不但擋住視野也遮住採光。（好房網NEWS記者林美欣攝影）\n" +
                    "看似稀鬆平常的陽光，對房價產生大影響，因此相關法案修定，特別引起關注，2015年內政部營建署拋出日照權法案構想，想比照日本研擬規範七層以上新建物，要讓鄰地享有「冬至日一小時陽光日照權」。\n" +
                    "高雄市不動產開發公會理事長張永義，就在聯合報投書對政府喊話說，此政策茲事體大，因此可能會讓北向土地都無法進行高樓層開發，「南向土地無此限制則可以蓋高樓，所有東西向要道，都可能面臨『南高樓、北低樓』情形，都市景觀大受扭曲」。\n" +
                    "這個日照權法案，引發房產業者與專家之間的熱烈討論，法案目前還在討論階段，不過最近環保署又宣告另一項法案，也和日照權息息相關。\n" +
                    "環保署公告，預計7月將取消都市蓋高樓免環評的規定，不只讓民眾憂慮，未來是否會有大樓阻擋自家陽光，讓房子跌價。\n" +
                    "環保局長劉銘龍，就對聯合報記者說，他幾次在環保署會議上都表達反對免環評立場，但不被接受，只要看看日本東京、大阪及北海道札幌等都市，一百公尺以上高樓都須環評，「台灣放寬標準有比較先進嗎？」";
            // The fragment count logged below depends only on Punctuation; for example, a
            // paragraph with three full-width commas and a closing period gives four non-empty
            // fragments.
            String[] lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            // finish closes this document's learning before the next category is fed, so each
            // realEstate category is learned from one document only.
            corpus.finish();

            // The variables are reused, so both category and document must be reassigned before
            // the next learningChunk call.
            category = "realEstate2";
            document = "舊屋比新屋差？ 網友：老手才懂買中古屋\n" +
                    "痛苦掩面的年輕男性（shutterstock）離「亞洲第一」近了… 但他們卻哭了！\n" +
                    "好房網News記者陳思瑜／整理報導\n" +
                    "目前正值房市修正期，房價呈現下修趨勢，有網路業者觀察到，近期雙北市、高雄市出現部份行政區，新屋成交價成交價低於區域屋齡10年內的中古大樓，引起網友對買新、舊屋的熱烈討論，一名網友提出他的看法認為「買房新手買新屋、老手才懂得買中古屋」。\n" +
                    "有網友認為，中古屋不見得比新屋來得差。 好房網NEWS記者林美欣攝影\n" +
                    "有網友認為，中古屋不見得比新屋來得差。 好房網NEWS記者林美欣攝影© 由 好房網 提供 有網友認為，中古屋不見得比新屋來得差。 好房網NEWS記者林美欣攝影\n" +
                    "這名網友在論壇mobile01上表示，有些人覺得中古屋不好買，常常看了好幾間，也沒看到滿意的，但其實對內行買房老手來說，中古屋裡還是有部分比新屋更好的。\n" +
                    "這名網友進一步解釋說，因為中古屋本身、樓上、樓下、左鄰右舍都有住（或住過）人了，居住事實已經發生，屋況比起沒人住過的新成屋，更容易掌握，有時間慢慢看的高手，反而會傾向買中古屋。反之，沒時間看屋的新手就會傾向買新屋。\n" +
                    "而房產專家林奇芬也認為，不需要有新屋迷思，她說，有些年輕人只想住新屋，但資金不足，只好買郊區住宅。不過，地點才是創造房地產價值的根源，像新店、板橋等地的新屋價，和北市中古屋價格差不多，長線來看，選擇中古屋價值更高也更抗跌。";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            category = "realEstate3";
            // This text uses both "「" and "」", which are separators, so quoted phrases become
            // fragments of their own.
            document =
                    "房市未來5年都不樂觀 供過於求最關鍵\n" +
                            "痛苦掩面的年輕男性（shutterstock）離「亞洲第一」近了… 但他們卻哭了！\n" +
                            "好房網News記者羅力元／整理報導\n" +
                            "台中指標建商聯聚建設雖然今年在台中成績亮眼，展望下半年也相當樂觀，但是董事長江韋侖接受媒體採訪時卻透露，自己不看好未來5年房地產市場發展，並點出現在市場最大問題就是「供過於求」。\n" +
                            "聯聚「仁愛大廈」在台中七期重劃區為知名大樓。（圖／好房資料中心）\n" +
                            "4.聯聚「仁愛大廈」在台中七期重劃區為知名大樓。© 由 好房網 提供 " +
                            "4.聯聚「仁愛大廈」在台中七期重劃區為知名大樓。\n" +
                            "聯聚建設董事長江韋侖接受《自由時報》採訪時指出，未來5年房市恐怕都不會太樂觀，他認為目前市場最大問題在於供過於求，以及土地稅制、建築成本提高等因素，不僅影響到建商推案意願，大環境也使得消費者觀望居多。\n" +
                            "江韋侖雖然不看好整體台灣房市，但是他認為景氣波動對豪宅市場的影響較小，而台中豪宅主要客群，仍以有地緣關係的中部企業主為主。\n" +
                            "台中建商聯聚建設被業界稱作「台中豪宅一哥」，今年5月以及第4季有2案要交屋，總銷金額約110億，創下公司23年來新高。\n" +
                            "戴德梁行台灣分公司董事總經理顏炳立也曾撰文分析，房地產市場未來幾年不會出現榮景，這2年交易量將持續低迷，沒有量就沒有價，如果賣方堅持不讓利，「最終都會害慘自己。」";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            category = "realEstate4";
            document =
                    "台銀推北市都更\u3000鎖定圓山區3000坪土地\n" +
                            "台灣銀行董事長呂桔誠表示，配合政策推動，台銀成立都更、新南向以及綠能金融小組，其中都更方面，已擇定台北市圓山花博占地3000坪的土地推動都更，將成為台北市大規模都更案代表作，且保證不會是豪宅。\n" +
                            "台銀董事長呂桔誠出席2017台銀行慶活動（記者黃威彬／攝影）\n" +
                            "台灣銀行今天舉行2017年行慶，除了邀請大提琴家張正傑、小提琴家林天吉、陳宜琳、中提琴家許哲惠在總行營業廳演奏費加洛婚禮等曲目，也將舉行萬壽宴，邀請百位80歲以上現居大台北地區的退休行員回娘家，共享午宴。\n" +
                            "針對明天就是總統蔡英文520就職周年，呂桔誠表示，在政府和民間一起努力下，過去一年經濟表現已看到一些成果，相信今年的經濟成長率會比去年好，國際上看起來也有自谷底往上走的趨勢，但仍須努力，如果政府投資加把勁，可帶動民間投資，對經濟會有更好的帶動效果。\n" +
                            "台銀首度推動年輕優秀行員培訓計畫，呂桔誠表示，獲得熱烈迴響，有300多人報名，遴選出100人，這些年輕行員除了俱備多益700分以上的實力，其中不乏多益分數990分以及畢業自麻省理工學院的優秀青年。\n" +
                            "在加速新南向方面，呂桔誠表示，申請泰國、越南和印尼辦事處已獲得金管會同意，並已經向地主國提出申請，董事會也通過設立菲律賓辦事處；計畫年底成立美國矽谷辦事處，並將業務機會後送紐約分行和洛杉磯分行。";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            /*
             * check
             */
            for ( int no = 1; no <= 4; no++ )
            {
                category = "realEstate" + no;

                TesterBasic.getLogger().v(TAG, "(" + category + ") " +
                        "Keywords CoOccurrence Weight List");
                // Builds the tuple list for one category at a time and logs each tuple's
                // getContent on its own line.
                ArrayList<CoOccurrenceWordTuple> coWordTupleArray =
                        corpus.buildCoOccurrenceWordArray(category);
                for ( CoOccurrenceWordTuple coWordTuple : coWordTupleArray )
                {
                    TesterBasic.getLogger().v(TAG, coWordTuple.getContent());
                }
            }
        }
    }

    /**
     * Learns three documents, all under the single category "sport", calling finish after each
     * one; it checks only that category.
     */
    public static class SportNews implements ISelfTest
    {
        @Override
        public void selfTest(Object object)
        {
            /*
             * init
             */
            Context context = (Context) object;

            Corpus corpus = Corpus.getInstance();
            corpus.init(context);
            corpus.setLearningMode(CorpusBase.LearningMode.VeryConservative);

            /*
             * add document info
             */
            String category = "sport";
            // The document is built by appending strings; each "\n\n" leaves an empty fragment
            // between paragraphs after splitting.
            String document = "騎士勇士雙霸天 NBA總裁：沒失衡\n";
            document += "本季季後賽騎士、勇士稱霸東、西區，前2輪都以4比0橫掃晉級，" +
                    "分區決賽又各以2比0及3比0領先，2隊尚未吞敗，" +
                    "引發NBA球隊戰力失衡話題，但NBA總裁席佛(Adam Silver，見圖)卻認為目前騎士和勇士距離以前「塞爾提克、湖人爭霸」的境界還差得遠！" +
                    "\n\n席佛說：「我不認為這是問題，勇士先前整整40年沒奪冠，騎士上季才奪下隊史第1冠，這和聯盟一些歷史悠久球隊相比，塞爾提克17冠、湖人16冠，我認為他們還有一段路要走。當然大家都希望看到聯盟球隊實力均衡，但如有球隊能有如此傑出表現並打出高水準比賽，我相信看起來也非常過癮。」(記者陳雍仁)" +
                    "\n\n39歲的「森林王子」張泰山在職棒生涯的尾聲做了勇敢決定，今年球季將加盟日本獨立聯盟的德島藍襪隊，他24日在記者會上宣告「到了德島，就是德島的新人」。張泰山找到工作了！九月再披台灣戰袍" +
                    "\n";
            // The C-style array declaration String lineSet[] has the same type as String[] used in
            // the other cases.
            String lineSet[] = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            // category is not reassigned, so this document and the next one are learned into
            // "sport" as well.
            document = "杜蘭特拔刺 勇士聽牌 追平季後開局11連勝\n";
            // "【" and "】" are separators, but the ASCII colon inside "120：108" is full-width here
            // and is not listed, so that score stays inside one fragment.
            document += "勇士 120：108 馬刺\n\n" + "【龍柏安╱綜合報導】聯盟頭號種子勇士昨在西區決賽第3戰，靠著全能前鋒杜蘭特(Kevin Durant)全場拿下33分、10籃板，勇士最多領先18分，客場120比108宰馬刺，系列賽取得3比0聽牌優勢，同時也是勇士今年在季後賽所拉出的11連勝，追平湖人在1989、2001年締造的季後賽最長開局連勝紀錄。";
            document += "除杜蘭特外，勇士主控柯瑞(Stephen Curry)也貢獻21分、6抄截，射手湯普森(Klay Thompson)3分球6投3中拿下17分，談到季後賽11連勝，柯瑞說：「我一點都不意外，我們的目標就是希望每場比賽都能贏。」" + "\n";
            document += "\n" + "杜蘭特(右)飆33分，率勇士在西區決賽3連勝聽牌。路透© 由 蘋果日報 提供 杜蘭特(右)飆33分，率勇士在西區決賽3連勝聽牌。路透" + "\n";
            document += "和4星對抗 馬刺教頭怨" + "\n";
            document += "\n" + "杜蘭特在今年季後賽第4次單場飆破30分，其中光在第3節8投7中，轟下19分，他說：「一旦讓我找到投籃的感覺和位置，我感覺自己似乎可以投進每一顆球，所以當隊友叫到屬於我的戰術時，我試著打得更有侵略性。」馬刺一哥雷納德(Kawhi Leonard)因左踝傷勢連2場缺賽，替補只打18分鐘的老將吉諾比利(Manu Ginobili)攻下全隊最高的21分，他說：「我們剩下的人必須跟對手拼到底，因為沒有人會對我們的處境感到抱歉。」馬刺總教頭波帕維奇(Gregg Popovich)也無奈地說：「每當你抬起頭來，你看到的是球隊在和擁有4位明星球員的球隊在對抗。」" + "\n";
            document += "\n" + "湯瑪斯報銷 綠衫軍利空" + "\n";
            document += "\n" + "除勇士外，東區的騎士今年季後賽同樣沒輸過，今天上午8點30分他們將在自家主場迎戰塞爾提克，若再贏就將改寫NBA季後賽跨季最長連勝紀錄，而東區決賽陷入0比2落後的塞爾提克，賽前再傳利空，主控湯瑪斯(Isaiah Thomas)因臀部傷勢加劇，確定本季提前報銷。" + "\n";
            // Same as +=; the "『" and "』" marks are not in Punctuation, so the quoted word stays
            // joined to its neighbours.
            document = document + "\n" + "Kawhi Leonard第四戰依舊缺席『可愛』無望重返冠軍戰" + "\n";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            document = "杜蘭特33分 勇士NBA西區決賽聽牌\n";
            document += "（法新社洛杉磯20日電） 「雷帝」杜蘭特（Kevin Durant）今天出戰聖安東尼奧馬刺打出33分，其中19分落在第3節，" +
                    "助金州勇士以120比108在美國職籃NBA西區決賽中取得聽牌優勢。" +
                    "\n\n勇士在7戰4勝分區決賽系列賽中，以3勝0敗戰績領先馬刺，22日第4戰將在聖安東尼奧登場。" +
                    "\n\n沒有任何NBA球隊在輸掉前3場比賽後還能逆轉拿下系列賽。" +
                    "\n\n地主馬刺上半場打完落後9分，第3節打2分鐘後追成65比69，但勇士搬出另一波精彩得分攻勢，穩穩掌控比賽。" +
                    "\n\n這場比賽是馬刺在這場系列賽扳回一城的機會，但到了第4節，他們看似筋疲力竭。" +
                    "\n\n馬刺球員開始一接到球就出手，但大部分根本沒投進，勇士則是在1萬8700名大多很有風度的觀眾面前取得18分領先。" +
                    "\n\n「咖哩小子」柯瑞（Stephen Curry）替勇士添21分。勇士在季後賽現有完美11勝0敗戰績，追平聯盟季後賽史紀錄。他們過去27場比賽贏了26場。";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            /*
             * check
             */
            TesterBasic.getLogger().v(TAG, "(" + category + ") " +
                    "Keywords CoOccurrence Weight List");

            // category still holds "sport" here, so this reads back the combined learning from all
            // three documents.
            ArrayList<CoOccurrenceWordTuple> coWordTupleArray =
                    corpus.buildCoOccurrenceWordArray(category);
            for ( CoOccurrenceWordTuple coWordTuple : coWordTupleArray )
            {
                TesterBasic.getLogger().v(TAG, coWordTuple.getContent());
            }
        }
    }

    /**
     * Learns three stock-market documents under the single category "twStock", finishing after
     * each, then logs that category's tuples.
     */
    public static class ShortNews implements ISelfTest
    {
        @Override
        public void selfTest(Object object)
        {
            /*
             * init
             */
            Context context = (Context) object;

            Corpus corpus = Corpus.getInstance();
            corpus.init(context);
            corpus.setLearningMode(CorpusBase.LearningMode.VeryConservative);

            /*
             * add document info
             */
            String category = "twStock";
            String document = "台股激情衝萬點 券商卻縮編倒退19年\n";
            // The last paragraph of this block has no trailing "\n", so the next += joins it
            // directly; the closing "。" becomes a space, so the split still falls between the two
            // sentences.
            document += "（中央社記者蔡怡杼台北21日電）台股挺進萬點附近，然而，證券業整併縮編情況不見緩解，繼去年一口氣裁了55個據點，為歷年最大規模後，今年第1季再減11處，如今券商家數跌破900家，為1998年後新低。\n" +
                    "台灣於1988年開放設立證券商，當時搭上台股奔上萬點行情，逛號子、進出股海是不少民眾生活的重心，在人氣聚攏下，推高台股量能動輒2000億元以上，為滿足民眾投資股市的需求，國內證券商數量於1990年曾達到總公司384家的最高紀錄。\n" +
                    "而2012年是台股量能關鍵年，根據金融監督管理委員會統計，受到證所稅開徵議題影響，集中市場日平均成交值於2012年跌破1000億元大關，僅剩809.5億元，衰退超過2成。\n" +
                    "之後幾年集中市場日均值多維持7、800億元附近，而儘管2016年1月1日起，證所稅廢除，但台股人氣退潮劣勢未能逆轉，集中市場去年日均值急墜至谷底的687.3億元，連帶影響證交稅僅708億元，較預算目標短徵達180億元之多。\n" +
                    "券商公會曾評估台股日均值需有800億元到1000億元，證券商才能損益兩平，也因此，有券商感嘆「開門就賠錢」，經紀收入難以支付固定支出。\n" +
                    "如今台股力挺9000點以上高檔區長達10個月，集中市場人氣明顯歸隊，從去年的687.3億元，今年前4月平均來到839.2億元，擴增超過2成，但加計櫃買市場的約200億元的量能後，迄今台股量能只能勉強讓券商達到損平的門檻。";
            // The trailing digits after "。" are separated only by that period, so they form a
            // fragment of their own followed by the parenthesised note, because "（" is not a
            // separator.
            document += "券商營運艱困的情況，同步反應在家數的多寡上。今年3月國內證券商總公司僅114家，不到全盛時期的4成，尤其，分公司家數僅剩899家，退回19年前的水準，較去年底則減少11家。1998年當時國內券商分公司家數為911家。\n" +
                    "金管會表示，台股近年量能的縮減，使得券商業務量大為減少，另外，國內證券市場呈現飽和的完全競爭態勢，以及數位化使用的增加，電子下單的手續費優惠等，都使得券商持續整併或選擇退出市場，進而影響券商家數的減少。1060521（中央社資料照）";
            String[] lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            // Only document is reset with =; category stays "twStock".
            document = "台股小跌 三大法人賣超 4.84億元\n";
            document += "（中央社台北19日電）台股今天跌21.83點，收在9947.62點，成交" +
                    "值新台幣696.54億元。三大法人外資陸資及投信賣超、自營商買超，" +
                    "合計賣超新台幣4.84億元。"
                    + "\n\n外資及陸資今天賣超12.26億元，投信賣超 3.61億元，自營商買超11.03億元。" +
                    "分析師表示，台股今天量縮整理，主要由於520將至，市場雖期待有520行情，但卻又害怕受傷害，加上即將進入週末，投資人寧願多看少做，指數週線收在萬點之下。"
                    + "\n\n" +
                    "分析師指出，雖然台股在上萬點之後短線出現壓力，但量價結構依舊偏向多方，外資也有逐漸歸隊的動作，外資在台指期多單部位增至6.3萬口，創下近期新高，現貨部位也買多於賣，顯示外資並未看空台股後市，一旦量能回溫，即有機會再攻萬點。1060519";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            document = "520後跌多於漲 近10年股民多傷心\n";
            document += "（中央社記者田裕斌台北19日電）去年台股520後的一波段行情讓股民印象深刻，" +
                    "加權指數自8095點一波直攻8715點；"
                    + "但觀察近10年520後的行情，短線表現恐讓投資人"
                    + "「很傷心」。根據統計，自2007年以來，除了2007年、2012年適逢假日外，其餘8年，520當天只有3年上漲，其餘5年都以下跌做收。"
                    + "\n" +
                    "\n" +
                    "若以520後20個交易日計算，也是跌多於漲，與其說有520行情，不如說指數配合電子業景氣，出現「五窮六絕」的頹勢。"
                    + "\n" +
                    "\n" +
                    "分析師表示，去年520行情可說是繼2007年以來，520後表現最好的一年，除了搭上全球景氣多頭列車的因素外，當時市場擔心520後兩岸政治恐陷入緊張，已從3月中跌到520，短線修正滿足，在外資推升下指數向上創高。"
                    + "\n" +
                    "\n" +
                    "分析師指出，自去年520以來，台股已經上漲超過1800點，漲幅超過2成；不過就技術面而言，台股還在多方控盤中，短線雖需注意電子第2季淡季效應，但由於下半年有蘋果(Apple)新機上市，拉貨效應對供應鏈業績將有明顯挹注，可望力撐台股再向上創高。1060519";
            lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            /*
             * check
             */
            TesterBasic.getLogger().v(TAG, "(" + category + ") " +
                    "Keywords CoOccurrence Weight List");

            ArrayList<CoOccurrenceWordTuple> coWordTupleArray =
                    corpus.buildCoOccurrenceWordArray(category);
            for ( CoOccurrenceWordTuple coWordTuple : coWordTupleArray )
            {
                TesterBasic.getLogger().v(TAG, coWordTuple.getContent());
            }

        }
    }

    /**
     * Learns one document under "veryShort" and logs its tuples, exercising the corpus with a
     * single short input.
     */
    public static class VeryShortNews implements ISelfTest
    {
        @Override
        public void selfTest(Object object)
        {
            /*
             * init
             */
            Context context = (Context) object;

            Corpus corpus = Corpus.getInstance();
            corpus.init(context);
            corpus.setLearningMode(CorpusBase.LearningMode.VeryConservative);

            /*
             * add document info
             */
            String category = "veryShort";
            // Headline words separated only by ASCII spaces already split at those spaces, since
            // split runs on the space character itself.
            String document = "北韓朝北海道射導彈 日本嚴重抗議、最強烈譴責\n";
            document += "韓國軍方指出，北韓是在上午5時57分左右(台北時間4時57分)，從平壤市朝東方試射彈道飛彈的，飛彈分離成3段，落在北海道襟裳岬東方約1180公里的太平洋上。" +
                    "\n\n北韓導彈越日本上空 安倍： 前所未有的重大威脅" +
                    "\n北韓再次發射飛彈 飛越日本北部上空" +
                    "\n北韓對日本北方發射飛彈" +
                    "\n日本政府於6時14分透過各種網路社群發出「國民保護情報」指出，「飛彈通過，飛彈通過。剛才飛彈似通過這些地區的上空。若發現可疑物品，請絕對不要靠近，立刻聯絡警察及消防等。」並列出北海道及東北的各縣。" +
                    "\n\n日本首相安倍晉三於6時20分過後，在首相官邸表示，「將立即蒐集情報進行分析」。" +
                    "\n\n日本官房長官菅義偉則在記者會上表示，「將向北韓嚴重抗議，並以最強烈的表現堅決譴責北韓。」，且表示，目前確認日本國內未傳出受害。";
            // The "、" in the headline is not in Punctuation, so the two phrases it joins stay in
            // one fragment.
            String[] lineSet = getTextSections(document);

            /*
             * logging
             */
            TesterBasic.getLogger().d(TAG, "lineSet " + lineSet.length);

            /*
             * learning
             */
            corpus.learningChunk(lineSet, category);
            corpus.finish();

            /*
             * logging
             */
            TesterBasic.getLogger().v(TAG, "(" + category + ") " +
                    "Keywords CoOccurrence Weight List");

            // The result comes from a single learningChunk and finish pair, so the tuples reflect
            // only this one document's fragments within "veryShort".
            ArrayList<CoOccurrenceWordTuple> coWordTupleArray =
                    corpus.buildCoOccurrenceWordArray(category);
            for ( CoOccurrenceWordTuple coWordTuple : coWordTupleArray )
            {
                TesterBasic.getLogger().v(TAG, coWordTuple.getContent());
            }
        }
    }
}
