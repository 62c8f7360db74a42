package se.c2.menu;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a menu file. Each line is "value|label|link"; two leading blanks per level place an entry
 * below the last entry of the level above. Empty lines and lines starting with "#" are skipped.
 */
public final class MenuBuilder {

    private MenuBuilder() {
    }

    public static Menu createMenu(String filePath) throws MenuException {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MenuException("menuNotFound", e);
        }
        List<Option> top = new ArrayList<>();
        List<Option> lastOfLevel = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            int level = (line.length() - line.replaceAll("^ +", "").length()) / 2;
            if (level > lastOfLevel.size()) {
                throw new MenuException("menuFormat");
            }
            String[] parts = line.trim().split("\\|", -1);
            Option parent = level == 0 ? null : lastOfLevel.get(level - 1);
            Option option = new Option(parts[0], parts.length > 1 ? parts[1] : parts[0], parts.length > 2 ? parts[2] : "", parent);
            (parent == null ? top : parent.getChildren()).add(option);
            while (lastOfLevel.size() > level) {
                lastOfLevel.remove(lastOfLevel.size() - 1);
            }
            lastOfLevel.add(option);
        }
        return new Menu(top);
    }
}
