package com.obrara.imageframework.filter;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One filter of a filter pack: its id, names, sort orders and the Filter the renderer applies
 * (path). A null path means the filter has nothing to apply.
 */
public class FilterData implements Parcelable
{
    protected static final String FILTER_ID = "FilterId";
    protected static final String FILTER_NAME = "FilterName";
    protected static final String FILTER_TITLE = "FilterTitle";
    protected static final String PRIMARY_ORDER = "PrimaryOrder";
    protected static final String SECONDARY_ORDER = "SecondaryOrder";
    protected static final String TERTIARY_ORDER = "TertiaryOrder";
    protected static final String FILTER = "Filter";
    // Keys of the "Filter" object
    protected static final String EFFECT = "Effect";
    protected static final String PARAMS = "Params";
    protected static final String PARAM_NAME = "ParamName";
    protected static final String PARAM_VALUE = "ParamValue";

    public static final Parcelable.Creator CREATOR = new FilterDataCreator();

    public int id = 0;
    public String name = "";
    public String title = "";
    public Filter path = null;
    public int primaryOrder = 0;
    public int secondaryOrder = 0;
    public int tertiaryOrder = 0;

    public FilterData()
    {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public FilterData( Parcel in )
    {
        this.id = in.readInt();
        this.name = in.readString();
        this.title = in.readString();
        this.primaryOrder = in.readInt();
        this.secondaryOrder = in.readInt();
        this.tertiaryOrder = in.readInt();
        if( in.readInt() != 0 )
        {
            this.path = new Filter( in );
        }
    }

    /**
     * Reads the fields of a filter object from the parser, which stands on its START_OBJECT, up
     * to and including its END_OBJECT. Unknown keys are skipped with their values.
     *
     * @param jParser
     * @throws JsonParseException
     * @throws IOException
     */
    public void parse( JsonParser jParser ) throws JsonParseException, IOException
    {
        while( jParser.nextToken() != JsonToken.END_OBJECT )
        {
            String fieldName = jParser.getCurrentName();
            jParser.nextToken(); // to move to value

            if( FilterData.FILTER_ID.equals( fieldName ) )
            {
                this.id = jParser.getIntValue();
            }
            else if( FilterData.FILTER_NAME.equals( fieldName ) )
            {
                this.name = jParser.getText();
            }
            else if( FilterData.FILTER_TITLE.equals( fieldName ) )
            {
                this.title = jParser.getText();
            }
            else if( FilterData.PRIMARY_ORDER.equals( fieldName ) )
            {
                this.primaryOrder = jParser.getIntValue();
            }
            else if( FilterData.SECONDARY_ORDER.equals( fieldName ) )
            {
                this.secondaryOrder = jParser.getIntValue();
            }
            else if( FilterData.TERTIARY_ORDER.equals( fieldName ) )
            {
                this.tertiaryOrder = jParser.getIntValue();
            }
            else if( FilterData.FILTER.equals( fieldName ) )
            {
                this.path = parseFilter( jParser );
            }
            else
            {
                jParser.skipChildren();
            }
        }
    }

    /**
     * Reads a "Filter" object: the renderer effect name, its parameters and an optional named
     * parameter (such as a vignette overlay and its strength).
     */
    private static Filter parseFilter( JsonParser jParser ) throws JsonParseException, IOException
    {
        Filter filter = new Filter();
        while( jParser.nextToken() != JsonToken.END_OBJECT )
        {
            String fieldName = jParser.getCurrentName();
            jParser.nextToken(); // to move to value

            if( FilterData.EFFECT.equals( fieldName ) )
            {
                filter.info.name = jParser.getText();
            }
            else if( FilterData.PARAMS.equals( fieldName ) )
            {
                while( jParser.nextToken() != JsonToken.END_ARRAY )
                {
                    filter.info.params.add( jParser.getText() );
                }
            }
            else if( FilterData.PARAM_NAME.equals( fieldName ) )
            {
                filter.paramName = jParser.getText();
            }
            else if( FilterData.PARAM_VALUE.equals( fieldName ) )
            {
                filter.paramValue = jParser.getIntValue();
            }
            else
            {
                jParser.skipChildren();
            }
        }
        return filter;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( this.id );
        dest.writeString( this.name );
        dest.writeString( this.title );
        dest.writeInt( this.primaryOrder );
        dest.writeInt( this.secondaryOrder );
        dest.writeInt( this.tertiaryOrder );
        dest.writeInt( this.path != null ? 1 : 0 );
        if( this.path != null )
        {
            this.path.writeToParcel( dest, flags );
        }
    }
}
