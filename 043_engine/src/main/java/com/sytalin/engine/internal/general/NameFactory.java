/*
 * Proposes the next name for a new item of a category from the previous one or two names.
 * getNextName first tries the category name followed by a number. Next it tries the generator that
 * last succeeded. Last comes the default generator, which tries each registered generator in order
 * and stores the first that succeeds in the shared nameGenerator field. If none succeeds, it falls
 * back to the category name plus a count.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.internal.category.Category;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameFactory {

    public NameFactory(Category category) {
        this.defaultNameGenerator = new DefaultNameGenerator(category);
    }

    public final String getNextName(String previousName, String previousPreviousName) {

        String name = null;
        if ( previousName != null ) {
            name = this.defaultNameGenerator.generateDefaultNameIfPossible(previousName);
        }
        if ( name == null && previousName != null && this.nameGenerator != null ) {
            name = this.nameGenerator.generateName(previousName, previousPreviousName);
        }
        if ( name == null ) {
            name = this.defaultNameGenerator.generateName(previousName, previousPreviousName);
        }
        return name;
    }

    private DefaultNameGenerator defaultNameGenerator;
    /**
     * Set only by DefaultNameGenerator.generateName; null until some registered generator has
     * succeeded.
     */
    private NameGenerator nameGenerator;



    public class DefaultNameGenerator implements NameGenerator {
        private static final String sNumberPattern = "([0-9]+)";
        private Category category;
        private String categoryName = null;
        private Pattern pattern;
        private Matcher matcher;

        public DefaultNameGenerator(Category category) {
            super();
            this.category = category;
        }

        public String generateName(String previousName, String ignore) {
            String name = null;
            if (previousName != null) {
                // Generators are tried in registration order, and none of them is passed a second
                // previous name.
                for (NameGeneratorManager.NameGeneratorIterator it = NameGeneratorManager.getNameGenerators(); it.hasNext(); ) {
                    NameGenerator generator = it.next();
                    name = generator.generateName(previousName, null);
                    if (name != null) {
                        NameFactory.this.nameGenerator = generator;
                        return name;
                    }
                }
            }
            return generateDefaultName();
        }

        public String generateDefaultName() {
            // Counts up from one past the item count until the category accepts the name: with
            // category name Item and three items, Item4 is tried first, then Item5 if Item4 is
            // rejected, and so on.
            int index = this.category.getItemCount() + 1;
            String name;
            do {
                name = this.category.getName() + index++;
            } while (!this.category.isLegalName(name));
            return name;
        }

        public String generateDefaultNameIfPossible(String previousName) {

            String name = null;
            if (previousName != null) {
                // The category name and pattern are built once, on first use, and reused
                // afterwards.
                if (this.categoryName == null) {
                    this.categoryName = this.category.getName();
                    // Quoting with \Q and \E makes any regex characters in the category name
                    // literal.
                    this.pattern = Pattern.compile("^\\Q" + this.categoryName + "\\E" + sNumberPattern + "$");
                }
                this.matcher = this.pattern.matcher(previousName);
                if (this.matcher.matches()) {
                    int number;
                    try {
                        // Item9 gives Item10; digits beyond int range fail to parse and leave
                        // null.
                        number = Integer.parseInt(this.matcher.group(1));
                        name = this.categoryName + (number + 1);
                        return name;
                    }
                    catch (Throwable ignore) {
                        // Might get an exception if the number is too big,
                        // in which case let default name generator handle it.
                    }
                }
            } //end previousName != null
            return name;
        }

        public NameGenerator copy() {
            throw new RuntimeException("The DefaultNameGenerator cannot be cloned");
        }
    }

}
