// Stand-in for the Traditional/Simplified Chinese converter taobe.tec.jcc.JChineseConvertor (not
// served): converts character by character over a small built-in table of common characters that
// differ between the two scripts (names, places, business words); other characters stay as they are.
package taobe.tec.jcc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JChineseConvertor {

    // TRADITIONAL.charAt(i) and SIMPLIFIED.charAt(i) are the same character in the two scripts
    private static final String TRADITIONAL = "國們個來時會說對學過開關長東車門問間見現電話語書買賣錢銀鐵園圖團專業產發經濟機構"
            + "務員廣場樓號區縣鄉鎮灣華陳張黃劉楊吳趙孫鄭謝許馮蔣韓鄧蕭葉羅龍鳳萬與為無愛師農藝"
            + "術設計網絡訊資實驗醫藥療衛風飛馬魚鳥氣聽讀寫習練總統辦處聯際貿進運輸遠達選邊體質"
            + "點線級紅綠藍標價險證協記數據庫軟雙島傳優億儀齊壽興麗貝財貨責負豐節簡類顯頭題顧預"
            + "領項順碼確錄鏡鐘閱隊陽陰雜難離雞頓願飯館麥黨歷鋼廠礦戶廳檔蘇溫齡嚴顏";
    private static final String SIMPLIFIED = "国们个来时会说对学过开关长东车门问间见现电话语书买卖钱银铁园图团专业产发经济机构"
            + "务员广场楼号区县乡镇湾华陈张黄刘杨吴赵孙郑谢许冯蒋韩邓萧叶罗龙凤万与为无爱师农艺"
            + "术设计网络讯资实验医药疗卫风飞马鱼鸟气听读写习练总统办处联际贸进运输远达选边体质"
            + "点线级红绿蓝标价险证协记数据库软双岛传优亿仪齐寿兴丽贝财货责负丰节简类显头题顾预"
            + "领项顺码确录镜钟阅队阳阴杂难离鸡顿愿饭馆麦党历钢厂矿户厅档苏温龄严颜";

    private static JChineseConvertor sInstance;

    private final Map<Character, Character> mT2S = new HashMap<Character, Character>();
    private final Map<Character, Character> mS2T = new HashMap<Character, Character>();

    private JChineseConvertor() {
        for (int i = 0; i < TRADITIONAL.length(); i++) {
            mT2S.put(TRADITIONAL.charAt(i), SIMPLIFIED.charAt(i));
            mS2T.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
        }
    }

    /** Declared as the library declares it (it reads its tables from a file); this one cannot fail. */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (sInstance == null) {
            sInstance = new JChineseConvertor();
        }
        return sInstance;
    }

    /** Traditional to Simplified. */
    public String t2s(String s) {
        return convert(s, mT2S);
    }

    /** Simplified to Traditional. */
    public String s2t(String s) {
        return convert(s, mS2T);
    }

    private static String convert(String s, Map<Character, Character> table) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            Character c = table.get(s.charAt(i));
            sb.append(c != null ? c : s.charAt(i));
        }
        return sb.toString();
    }
}
