/*
 * Packs a name and a value into one string joined by a delimiter character, and reads such strings
 * back, so several named values can travel in one multi-valued request parameter. The delimiter is
 * a static field shared by every caller. Calling setDelimiter therefore changes how tokenizer
 * writes and how both lookups read across the whole program, and pairs written under an earlier
 * delimiter are no longer found.
 */
package se.c2.web.htmlbuilder.htmlpagebuilder.htmlformbuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class PR {

    private static char delimiter = '#';

    public static void setDelimiter(char delimiter) {
        PR.delimiter = delimiter;
    }

    public static String tokenizer(String name, String value) {
        return name + delimiter + value;
    }

    /**
     * Returns the text after the delimiter for the first entry whose leading token equals name,
     * e.g. "size#10" looked up as "size" gives "10". StringTokenizer merges repeated delimiters
     * and only the second token is returned, so "a#b#c" gives "b". An empty entry, or one with no
     * value part, throws inside the loop, and the catch ends the whole search with null.
     */
    public static String getParameter(String[] params, String name) {
        try {
            if (params != null) {
                for (String param : params) {
                    StringTokenizer stringTokenizer = new StringTokenizer(param, Character.toString(delimiter));
                    String token = stringTokenizer.nextToken();
                    if (token.equals(name)) {
                        return stringTokenizer.nextToken();
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static String getParameter(HttpServletRequest req, String name) {
        try {
            // Only the values of the bucketSelect parameter are searched.
            String[] params = req.getParameterValues("bucketSelect");
            if (params == null)
                return null;
            return getParameter(params, name);
        } catch (Exception e) {
            return null;
        }
    }


    public static String[] getParametersWithSameName(String[] params,String name){
        List<String> parametersWithSameName = new ArrayList<String>();
        for(String param : params) {
            StringTokenizer stringTokenizer = new StringTokenizer(param,Character.toString(delimiter));
            String token = stringTokenizer.nextToken();
            if(token.equals(name)) {
                parametersWithSameName.add(stringTokenizer.nextToken());
            }

        }
        // No matches yield null rather than an empty array, so callers must check for null.
        String[] res = null;
        if(!parametersWithSameName.isEmpty()) {
            res = new String[parametersWithSameName.size()];
            for(int i=0;i<parametersWithSameName.size();i++) {
                res[i] = parametersWithSameName.get(i);
            }
        }

        return res;
    }
}
