/*
 * Holds one filter pack's id, title, thumbnail type and name, and its list of FilterData, filled
 * from a Jackson streaming parser. parse expects the parser to sit on the pack's opening token,
 * walks field-value pairs until END_OBJECT, and hands each element of the filter list array to
 * FilterData.parse.
 */
package com.obrara.imageframework.filter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FilterPack implements Serializable
{
    private static final long serialVersionUID = 121847506631948788L;

    /**
     * Keys that parse matches against field names; equals is case-sensitive, so the JSON must use
     * exactly these spellings.
     */
    protected static final String FILTER_PACK_ID = "FilterPackId";
    protected static final String FILTER_PACK_TITLE = "FilterPackTitle";
    protected static final String FILTER_PACK_THUMB_TYPE = "FilterPackThumbType";
    protected static final String FILTER_PACK_THUMB_NAME = "FilterPackThumbName";
    protected static final String FILTER_LIST = "FilterList";

    /**
     * Empty-string defaults keep these non-null when the JSON omits a field.
     */
    public String packId = "";
    public String packTitle = "";
    public String thumbType = "";
    public String thumbName = "";
    public ArrayList<FilterData> filters = new ArrayList<FilterData>();

    /**
     * Reads the fields of a filter pack object from the parser.
     *
     * @param jParser
     * @throws JsonParseException
     * @throws IOException
     */
    public void parse( JsonParser jParser ) throws JsonParseException, IOException
    {
        // Each pass reads one field name, then steps onto its value; the loop stops with the
        // parser on the pack's closing brace.
        while( !( jParser.nextToken() == JsonToken.END_OBJECT ) )
        {
            String fieldName = jParser.getCurrentName();
            jParser.nextToken(); // to move to value

            if( FilterPack.FILTER_PACK_ID.equals( fieldName ) )
            {
                this.packId = jParser.getText();
            }
            else if( FilterPack.FILTER_PACK_TITLE.equals( fieldName ) )
            {
                this.packTitle = jParser.getText();
            }
            else if( FilterPack.FILTER_PACK_THUMB_TYPE.equals( fieldName ) )
            {
                this.thumbType = jParser.getText();
            }
            else if( FilterPack.FILTER_PACK_THUMB_NAME.equals( fieldName ) )
            {
                this.thumbName = jParser.getText();
            }
            else if( FilterPack.FILTER_LIST.equals( fieldName ) )
            {
                // A fresh list replaces any earlier one, so a repeated FilterList field keeps only
                // the last array's filters.
                this.filters = new ArrayList<FilterData>();
                // Each nextToken here lands on an element's START_OBJECT or on END_ARRAY, so an
                // empty array adds nothing; FilterData.parse must leave the parser on that
                // element's END_OBJECT for this to reach the next element.
                while( !( jParser.nextToken() == JsonToken.END_ARRAY ) )
                {
                    FilterData fd = new FilterData();
                    fd.parse( jParser );
                    this.filters.add( fd );
                }
            }
        }
    }
}
