// Part of the SQL Server stand-in (not the company's server): rewrites the four T-SQL forms that
// H2 in MSSQLServer mode rejects, and nothing else.
package standin.sqlserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TsqlTranslator {
    private static final Pattern INSERT_WITHOUT_INTO = Pattern.compile("(?i)\\bINSERT\\s++(?!INTO\\b)");
    /**
     * Only styles 103, 108 and 126 over a parenthesis-free expression are rewritten; SQL Server
     * accepts many more.
     */
    private static final Pattern CONVERT_DATE = Pattern.compile(
            "(?i)CONVERT\\s*\\(\\s*VARCHAR\\s*\\(\\s*(\\d+)\\s*\\)\\s*,\\s*([^,()]+?)\\s*,\\s*(103|108|126)\\s*\\)");
    private static final Pattern COLLATE = Pattern.compile("(?i)\\s+COLLATE\\s+French_CI_AS\\b");
    /** 'dd-MM-yyyy HH:mm', which SQL Server with a French login reads day first. */
    private static final Pattern FRENCH_DATE = Pattern.compile("'(\\d{2})-(\\d{2})-(\\d{4})( \\d{2}:\\d{2})'");

    private TsqlTranslator() {
    }

    static String translate(String sql) {
        sql = INSERT_WITHOUT_INTO.matcher(sql).replaceAll("INSERT INTO ");
        Matcher convert = CONVERT_DATE.matcher(sql);
        StringBuilder out = new StringBuilder();
        while (convert.find()) {
            String pattern;
            switch (convert.group(3)) {
                case "103": pattern = "dd/MM/yyyy"; break;
                case "108": pattern = "HH:mm:ss"; break;
                default: pattern = "yyyy-MM-dd''T''HH:mm:ss.SSS"; break;
            }
            convert.appendReplacement(out, Matcher.quoteReplacement(
                    "LEFT(FORMATDATETIME(" + convert.group(2) + ", '" + pattern + "'), " + convert.group(1) + ")"));
        }
        convert.appendTail(out);
        sql = COLLATE.matcher(out).replaceAll("");
        return FRENCH_DATE.matcher(sql).replaceAll("'$3-$2-$1$4'");
    }
}
