/*
 * Writes every field declared by a class, with its value in a given object, to a log as a single
 * error entry, for diagnostics after an exception.
 */
package com.vmware.rlang.common;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;

public class Prints
{
    public final static String gsStateOfSystem = "\nState of the object at the time of exception\n";

    /**
     * Only fields declared directly on _class are listed, not inherited ones; any reflection
     * failure is swallowed, so this call never throws and may log nothing.
     */
    public static <T> void printObjectState(Class _class, T thisObject, Log mLogger)
    {
        StringBuilder sb = null;

        try
        {
            sb = new StringBuilder();
            sb.append( gsStateOfSystem );

            final Field[] fields = _class.getDeclaredFields();
            for (Field f : fields)
            {
                f.setAccessible( true );
                sb.append( "\t" ).append( f.getName() ).append( " : " ).append( f.get( thisObject )).append( "\n" );
            }

            mLogger.error( sb.toString() );
            sb = null;
        }
        catch( Exception exception )
        {
            sb = null;
            // Disregard the exceptions thrown by this method
        }
        finally
        {
            sb = null;
        }
    }
}
