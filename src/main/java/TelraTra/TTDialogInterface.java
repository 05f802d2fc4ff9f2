/*
 * Shared constants for TTDialog's setup keys: field properties are named "<field>.<PARAMS entry>",
 * and the index constants must match positions in PARAMS, requirements and TYPES.
 */
package TelraTra;

interface TTDialogInterface {

	static final String FIELDS				= "FieldList";
	static final String PARAMS[] 			= {"CLIOption", "ArgCnt", "DialogName","Type", "Required",
											   "ToolTip", "Selection"};
	/**
	 * Parallel to PARAMS: true marks the four keys that every field must define.
	 */
	static final boolean requirements[]		= {  true,		true,		true,		true, false,
											   false,	   false};
	static final int CLIOPTION				= 0;
	static final int ARGCNT					= 1;
	static final int DIALOGNAME				= 2;
	static final int TYPE					= 3;
	static final int REQUIRED				= 4;
	static final int TOOLTIP				= 5;
	static final int SELECTION				= 6;

	static final String TYPES[]				= { "String", "Binary", "Boolean", "Decimal", "Selection", "File", "Comment"};
	static final int STRING					= 0;
	static final int BINARY					= 1;
	static final int BOOLEAN				= 2;
	static final int DECIMAL				= 3;
	static final int SELECT					= 4;
	static final int FILE					= 5;
	static final int COMMENT				= 6;

	public boolean displayDialog( );

	public String getParams( );

	public String setParams( );
}
