package se.c2.business.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Text searched for in every field: a free-text value, or the text of a pick-list value, holding
 * it. "*" and "%" stand for any text; the text alone is "*". With words "all" every word must be
 * found, with "any" one of them, otherwise the whole text.
 */
class TextCriteria extends Criteria {

    private final String text;
    private final String words;

    TextCriteria(String text, String words) {
        this.text = text == null ? "" : text.trim();
        this.words = words == null ? "" : words;
    }

    @Override
    String toSql(List<Object> values) {
        if (text.replace('*', '%').replace("%", "").trim().isEmpty()) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String word : "all".equals(words) || "any".equals(words) ? text.split("\\s+") : new String[] {text}) {
            String like = "%" + word.replace('*', '%') + "%";
            values.add(like);
            values.add(like);
            parts.add(in("select c.assetId from AssetCFCollection c, AssetFreeCFValue v where v.collectionId=c.collectionId"
                    + " and (UPPER(v.[value]) LIKE UPPER(?) OR v.[value] IN (select d.code from IndexDomain d"
                    + " where d.indexId=v.customFieldId and UPPER(d.element) LIKE UPPER(?)))"));
        }
        return "(" + String.join("any".equals(words) ? " OR " : " AND ", parts) + ")";
    }
}
