/*
 * Holds the app's release notes as fixed data built once, when the class is first loaded. Each
 * Changelog pairs a version string with its list of ChangeEntry items, and each entry tags a line
 * of text with a ChangeType. The static block builds one list per release and wraps it in a
 * Changelog, and getEntries hands out the whole collection in the order the releases were added,
 * highest version first. Adding a release means writing a new block at the top of the static
 * initializer.
 */
package com.seltemex.yugiohrulingnew.model;

import java.util.ArrayList;
import java.util.List;

public class Changelog {
    /**
     * Kept as display text only; nothing here parses or compares versions.
     */
    private String version;
    private List<ChangeEntry> changes;
    /**
     * Its initializer sits above the static block, and Java runs static initializers in text
     * order, so the list exists before the block adds to it.
     */
    private static List<Changelog> entries = new ArrayList<>();

    static {
        // Entries are added newest first, so readers of getEntries see the latest release at index
        // 0.
        List<ChangeEntry> changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.FIX, "Updated the logic to load the rulings (was broken by an update out of my control)"));
        changes.add(new ChangeEntry(ChangeType.FIX, "Fixed a subtle bug where if a player had 1 Life Point left and you tried to halve its LP, the other player was not declared the winner. Thanks to Alex Rivera who reported this"));

        // The list is handed over without copying, so it must not be changed after this point.
        entries.add(new Changelog("5.1.2", changes));

        // A fresh list is needed for each release; clearing and reusing the old one would also
        // empty the Changelog already holding it.
        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "300% increase in ruling detail page load speed, now i've completely disabled navigation inside page because of problems with the wikia site on mobile platforms"));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Decreased app size, now it's only 2.1MB"));

        entries.add(new Changelog("5.1.0", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.FIX, "Fixed a problem with the rulings search"));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Slightly increased ruling detail page load speed"));

        entries.add(new Changelog("5.0.0", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Changed app icon, thanks to paomedia for providing single images"));

        entries.add(new Changelog("4.3.0", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.FIX, "Fixed a problem if there were no official rulings for a card, the app was crashing instead of showing 'No Rulings Found'. A big thanks to Sam Porter to help me catch the bug."));
        changes.add(new ChangeEntry(ChangeType.FIX, "Fixed a problem where images were cropped on the bottom for users who activated the cards thumbnail preview."));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Changed the 'No Rulings Found' message because a lot of users think it is an app error, instead if you see this message the cause can only be one of the following: 1 - you mistyped the card name, 2 - official rulings for the card not exists"));

        entries.add(new Changelog("4.2.0", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.FIX, "Fixed a problem with a change in the wikia site that couldn't correctly load rulings. For now preview images are cropped on bottom, i will fix this ASAP."));
        changes.add(new ChangeEntry(ChangeType.FEATURE, "Animations added to the dice roll and to the coin toss to be more realistic."));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Improved settings and calculator UI for phones with screen size <= 4.3\"."));

        entries.add(new Changelog("4.1.1", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.FEATURE, "Some players have asked me the chance to remove the banner at the bottom, now you can finally remove the ads permanently clicking 'Remove Ads' button in settings for a small price. Money earned will be used to spend more time on this app development. Remember that this will not remove the Ads in the wikia ruling page because it's out of my control"));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Removed the placeholder image in the rulings search page if cards preview is disabled in the settings"));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Added a little loading spinner in ruling detail page, added the card name to the navigation bar for a bigger ruling page so now you should use the phone back button for navigating back"));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "App MB size reduced and removed inutilized permissions"));
        changes.add(new ChangeEntry(ChangeType.FIX, "Fixed a really rare bug in LP calculator that could remove 1 more LP when \"Undo\" function was used after the \"Halve\" function"));

        entries.add(new Changelog("4.1.0", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.FEATURE, " Now you can have a preview of the cards found, remember that it will slow down the ruling search by a bit, i suggest you to enable or disable it in the settings panel based on your internet connection speed."));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "The rulings search (without cards preview) is 200% faster than the previous version"));
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "Some pieces of the user interface have been changed for a better experience"));

        entries.add(new Changelog("4.0.0", changes));

        changes = new ArrayList<>();
        changes.add(new ChangeEntry(ChangeType.IMPROVEMENT, "The rulings search is 50% faster than the previous version"));
        changes.add(new ChangeEntry(ChangeType.FIX, "stability improved"));

        entries.add(new Changelog("3.3.0", changes));
    }

    /**
     * Private, so the static block is the only place a Changelog can be created.
     */
    private Changelog(String version, List<ChangeEntry> changes) {
        this.version = version;
        this.changes = changes;
    }

    /**
     * Returns the shared static list itself, so every caller sees the same object.
     */
    public static List<Changelog> getEntries() {
        return entries;
    }

    public List<ChangeEntry> getChanges() {
        return changes;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Static nested class, so entries need no enclosing Changelog instance; its fields stay
     * package-private.
     */
    public static class ChangeEntry {
        ChangeType type;
        String text;

        /**
         * Package-private, so only code in the model package can create entries.
         */
        ChangeEntry(ChangeType type, String text) {
            this.type = type;
            this.text = text;
        }

        public ChangeType getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The three kinds used to tag each change entry.
     */
    public enum ChangeType {
        FEATURE, IMPROVEMENT, FIX
    }


}
