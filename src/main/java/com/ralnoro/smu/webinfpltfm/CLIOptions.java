package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.i18n.RB;

import org.apache.commons.cli.Option;

/**
 * A helper class for creating Apache Commons CLI <code>Option</code>
 *  objects.
 *
 */
public final class CLIOptions {

    /**
     * Gets the name of an option providing the name of the database 
     * catalog.
     * 
     * @return The name of the option.
     */
    public String getNameOfOptionDatabaseCatalog() {
        // The getters return the same strings passed to the Option constructors below. Look up
        // parsed values through these getters so the names stay in step.
        return "databaseCatalog";
    }

    /**
     * A pattern used to search for a database schema.  Each period 
     * in the pattern matches a single character.  Each percent sign in 
     * the pattern matches any number of characters.
     * 
     * @return The name of the option.
     */
    public String getNameOfOptionDatabaseSchemaPattern() {
        return "databaseSchemaPattern";
    }

    /**
     * The JDBC URL of the database with which the import occurs.
     * 
     * @return The name of the option.
     */
    public String getNameOfOptionDatabaseURL() {
        return "databaseURL";
    }

    /**
     * The JDBC driver Java class.  The class must be available via the 
     * system or via the Java context class loader of this application.
     * 
     * @return The name of the option.
     */
    public String getNameOfOptionDatabaseDriver() {
        return "databaseDriver";
    }

    /**
     * The name of the selected database.  The actual database name is 
     * formatted according to the selected database.
     * 
     * @return The name of the option.
     */
    public String getNameOfOptionDatabaseName() {
        return "databaseName";
    }

    /**
     * The name of the option holding a database exporter factory Java 
     * class used to export data.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionDatabaseExporterFactoryJavaClass() {
        // This option name omits "Factory", unlike the getter, the importer option and the
        // resource keys. Callers must use it exactly as returned here.
        return "databaseExporterJavaClass";
    }

    /**
     * The name of the option holding a database importer factory Java 
     * class used to import data.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionDatabaseImporterFactoryJavaClass() {
        return "databaseImporterFactoryJavaClass";
    }

    /**
     * The name of the option containing a user's password to a 
     * database.
     * <p>
     * If the option <code>password_on_stdin</code> is used to cause the 
     * password to be read from stdin, then this option name is NOT 
     * required.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionDatabaseUserPassword() {
        // Because the password may come from stdin instead, the option built for this name is not
        // required.
        return "databaseUserPassword";
    }

    /**
     * The name of the option containing a user ID to a database.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionDatabaseUserID() {
        return "databaseUserID";
    }

    /**
     * The name of the option indicating the user's password will be 
     * read from stdin.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionPasswordOnStdin() {
        // Unlike the other names, this one uses underscores, and the command line must spell it
        // that way.
        return "password_on_stdin";
    }

    /**
     * The name of the option identifying an extra file 
     * needed to connect to a database.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionDatabaseFile() {
        return "databaseFile";
    }

    /**
     * The name of the option identifying the product version number.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionProductVersion() {
        return "productVersion";
    }

    /**
     * The name of the option requesting that system exit be used to 
     * end the program.
     * 
     * @return The option's name.
     */
    public String getNameOfOptionSystemExit() {
        return "systemExit";
    }

    /**
     * Creates a <code>databaseDriver</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseDriver() {
        // The second argument true means the option takes a value. The description and the
        // argument name come from the resource bundle through RB.
        final Option option = new Option(getNameOfOptionDatabaseDriver(),
                true,
                RB.getStringResource("CLIOptions.databaseDriver.txt")); //$NON-NLS-1$
        option.setArgName(
                RB.getStringResource("CLIOptions.databaseDriver.argName.txt")); //$NON-NLS-1$

        // Required, so the Commons CLI parser rejects a command line without this option.
        option.setRequired(true);

        return option;
    }

    /**
     * Creates a <code>databaseName</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseName() {
        final Option option = new Option(getNameOfOptionDatabaseName(), true,
                RB.getStringResource("CLIOptions.databaseName.txt")); //$NON-NLS-1$
        option.setArgName(
                RB.getStringResource("CLIOptions.databaseName.argName.txt")); //$NON-NLS-1$

        option.setRequired(true);

        return option;
    }

    /**
     * Creates a <code>databaseImporterFactoryJavaClass</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseImporterFactoryJavaClass() {
        final Option option = new Option(
                getNameOfOptionDatabaseImporterFactoryJavaClass(), true,
                RB.getStringResource(
                        "CLIOptions.databaseImporterFactoryJavaClass.txt")); //$NON-NLS-1$
        option.setArgName(RB.getStringResource(
                "CLIOptions.databaseImporterFactoryJavaClass.argName.txt")); //$NON-NLS-1$

        // Optional, so a caller that reads it must handle its absence.
        option.setRequired(false);

        return option;
    }

    /**
     * Creates a <code>databaseExporterJavaClass</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseExporterFactoryJavaClass() {
        final Option option = new Option(
                getNameOfOptionDatabaseExporterFactoryJavaClass(),
                true,
                RB.getStringResource(
                        "CLIOptions.databaseExporterFactoryJavaClass.txt")); //$NON-NLS-1$
        option.setArgName(RB.getStringResource(
                "CLIOptions.databaseExporterFactoryJavaClass.argName.txt")); //$NON-NLS-1$

        option.setRequired(false);

        return option;
    }

    /**
     * Creates a <code>databaseURL</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseURL() {
        final Option option = new Option(getNameOfOptionDatabaseURL(), true,
                RB.getStringResource("CLIOptions.databaseURL.txt")); //$NON-NLS-1$
        option.setArgName(
                RB.getStringResource("CLIOptions.databaseURL.argName.txt")); //$NON-NLS-1$
        option.setRequired(true);

        return option;
    }

    /**
     * Creates a <code>databaseUserID</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseUserID() {
        final Option option = new Option(getNameOfOptionDatabaseUserID(),
                true, RB.getStringResource("CLIOptions.databaseUserID.txt")); //$NON-NLS-1$
        option.setArgName(RB
                .getStringResource("CLIOptions.databaseUserID.argName.txt")); //$NON-NLS-1$
        option.setRequired(true);

        return option;
    }

    /**
     * Creates a <code>databaseUserPassword</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseUserPassword() {
        final Option option = new Option(getNameOfOptionDatabaseUserPassword(),
                true,
                RB.getStringResource("CLIOptions.databaseUserPassword.txt")); //$NON-NLS-1$
        option.setArgName(RB.getStringResource(
                "CLIOptions.databaseUserPassword.argName.txt")); //$NON-NLS-1$

        // Not required, so a password can come from stdin instead. This class does not enforce
        // that one of the two is given.
        option.setRequired(false);

        return option;
    }

    /**
     * Creates a database catalog option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseCatalog() {
        // Unlike the bundle-backed options, the description and argument name here are fixed
        // English strings.
        final Option option = new Option(getNameOfOptionDatabaseCatalog(), true,
                "Specify the name of the database catalog.");
        option.setArgName("databaseCatalog");

        option.setRequired(false);
        // When the option is present it must be followed by a value.
        option.setOptionalArg(false);

        return option;
    }

    /**
     * Creates a database schema pattern option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseSchemaPattern() {
        final Option option = new Option(getNameOfOptionDatabaseSchemaPattern(),
                true, "Specify the database schema pattern.");
        option.setArgName("databaseSchemaPattern");

        option.setRequired(false);
        option.setOptionalArg(false);

        return option;
    }

    /**
     * Creates a password on stdin option.
     * 
     * @return The created option.
     */
    public Option createOptionPasswordOnStdin() {
        // false: this is a flag with no value, and its presence alone turns it on.
        final Option option = new Option(getNameOfOptionPasswordOnStdin(),
                false, RB.getStringResource("CLIOptions.passwordOnStdin.txt")); //$NON-NLS-1$
        option.setArgName(
                RB.getStringResource("CLIOptions.booleanOptionArg.txt")); //$NON-NLS-1$
        option.setRequired(false);

        return option;
    }

    /**
     * Creates a <code>databaseFile</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionDatabaseFile() {
        final Option option = new Option(getNameOfOptionDatabaseFile(), true,
                RB.getStringResource("CLIOptions.databaseFile.txt")); //$NON-NLS-1$
        option.setArgName(
                RB.getStringResource("CLIOptions.databaseFile.argName.txt")); //$NON-NLS-1$
        // Required, so every command line parsed with this option must supply a file.
        option.setRequired(true);

        return option;
    }

    /**
     * Creates a <code>productVersion</code> option.
     * 
     * @return The created option.
     */
    public Option createOptionProductVersion() {
        final Option option = new Option(getNameOfOptionProductVersion(), true,
                RB.getStringResource("CLIOptions.productVersion.txt")); //$NON-NLS-1$
        option.setArgName(
                RB.getStringResource(
                        "CLIOptions.productVersion.argName.txt")); //$NON-NLS-1$
        option.setRequired(false);

        return option;
    }

    /**
     * Creates a system exit option.
     * 
     * @return The created option.
     */
    public Option createOptionSystemExit() {
        // The option takes a text value. Interpreting "true" or "false" is left to the code that
        // reads it.
        final Option option = new Option(getNameOfOptionSystemExit(), true,
                "Specify true|false to indicate if a system exit should be executed.");
        option.setArgName("isSystemExitEnabled");
        option.setRequired(false);

        return option;
    }
}
