package se.c2.web.infoComponents;

import com.google.common.base.Strings;

import java.util.List;

import se.c2.menu.Menu;
import se.c2.menu.Option;
import se.c2.menu.Options;

public class CategoriesArea {
    
    /**
     * Collects the menu options of the given level, skipping the home and logout options.
     * 
     * @param menu
     *            the menu.
     * @param lvl
     *            the menu level.
     * @param currentLvl
     *            the current menu level.
     * @param menuOptions
     *            a list holding the options.
     * @return List<Option> holding the options.
     */
    public List<Option> recursiveHomeMenu(final Menu menu, final int lvl, final int currentLvl, final List<Option> menuOptions) {
        final Options options = menu.getOptionsForLevel(lvl);
        for (final Option option : options) {
            if (!(option.getValue().equals("home") || option.getValue().equals("logout"))) {
                menuOptions.add(option);
            }
        }

        return menuOptions;
    }
    
    public List<Option> recursiveMenu(final Menu menu, final int lvl, final int currentLvl, final List<Option> menuOptions) {
        if (menu == null) {
            return menuOptions;
        }

        final Options options = menu.getOptionsForLevel(lvl);
        for (final Option option : options) {
            menuOptions.add(option);
            if (option.isSelected()) {
                recursiveMenu(menu, lvl + 1, currentLvl, menuOptions);
            }
        }
        return menuOptions;
    }

    /**
     * A recursive method that will go through all the menu levels, selecting each option in turn and collecting it.
     * 
     * @param menu
     *            the menu.
     * @param lvl
     *            the menu level.
     * @param currentLvl
     *            the current menu level.
     * @param menuOptions
     *            a list holding the options.
     * @return List<Option> holding the options.
     */
    public List<Option> getAllOptions(final Menu menu, final int lvl, final int currentLvl, final List<Option> menuOptions) {

        final Options options = menu.getOptionsForLevel(lvl);
        for (final Option option : options) {
            menu.setOption(option.getValue());

            menuOptions.add(option);
            getAllOptions(menu, lvl + 1, currentLvl, menuOptions);

        }

        return menuOptions;

    }
    
    /**
     * Utility method for padding left of the indicated number of spaces.
     * 
     * @param spaces
     *            the number of spaces for padding.
     * @return the padding.
     */
    public String spacePad(final int spaces) {
        return Strings.repeat(" ", spaces);
    }

    /**
     * Utility method for padding left of the indicated number of spaces with &nbsp; (for the web).
     * 
     * @param spaces
     *            the number of spaces for padding.
     * @return the padding.
     */
    public String spaceHTMLPad(final int spaces) {
        return Strings.repeat("&nbsp;", spaces);
    }

}
