/*
 * Builds the common communication configuration as a table with one row. The constructor first
 * defines the field shape of the table, then adds a single row seeded with the default connect
 * timeout, idle session timeout and idle ping rate. Public setters overwrite values in that first
 * row. They skip null input, and when a write fails they log it instead of throwing. Subclasses
 * reach the table through getCommonTable and produce the final table collection in build.
 */
package com.brilabex.communications.common.modules;

import static com.brilabex.communications.common.modules.CommunicationConfigConstants.*;

import com.brilabex.communications.common.modules.CommunicationConfigConstants.DefaultValues;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.ConfigurationTable;
import com.brilabex.types.collections.ConfigurationTableCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IntegerPrimitive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommunicationConfigurationBuilderBase
{
    /**
     * Shared by all subclasses; each log message adds the concrete subclass name through
     * getClass().
     */
    protected static Logger _logger = LoggerFactory.getLogger(CommunicationConfigurationBuilderBase.class);
    
    /**
     * Created once in the constructor and never replaced, so every setter writes into the same
     * table.
     */
    private ConfigurationTable _commonConfig;
    
    protected CommunicationConfigurationBuilderBase()
    {
        this._commonConfig = new ConfigurationTable();
        this._commonConfig.setName( CommonConfigTable );
        
        // The shape is set before the row is added, so the row's keys name fields that the table
        // already defines.
        initializeConfigurationTable();
        initializeCommonSettings();
    }
    
    protected ConfigurationTable getCommonTable()
    {
        return this._commonConfig;
    }
    
    private void initializeConfigurationTable()
    {
        FieldDefinitionCollection fields = new FieldDefinitionCollection();
        // Ten fields: seven integers and three booleans, each keyed by a constant name that the
        // setters reuse.
        fields.addFieldDefinition( new FieldDefinition( ConnectTimeout, BaseTypes.INTEGER ));
        fields.addFieldDefinition( new FieldDefinition( IdleSessionTimeout, BaseTypes.INTEGER ));
        fields.addFieldDefinition( new FieldDefinition( IdlePingRate, BaseTypes.INTEGER ));
        fields.addFieldDefinition( new FieldDefinition( ClientIOThreads, BaseTypes.INTEGER ));
        fields.addFieldDefinition( new FieldDefinition( CommunicationConfigConstants.UseOIO, BaseTypes.BOOLEAN ));
        fields.addFieldDefinition( new FieldDefinition( CommunicationConfigConstants.IgnoreSSLErrors, BaseTypes.BOOLEAN ));
        fields.addFieldDefinition( new FieldDefinition( EnableNettyServer, BaseTypes.BOOLEAN ));
        fields.addFieldDefinition( new FieldDefinition( AcceptThreads, BaseTypes.INTEGER ));
        fields.addFieldDefinition( new FieldDefinition( WorkerThreads, BaseTypes.INTEGER ));
        fields.addFieldDefinition( new FieldDefinition( DispatcherThreads, BaseTypes.INTEGER ));
        
        DataShapeDefinition tableShape = new DataShapeDefinition(fields);
        getCommonTable().setDataShape(tableShape);
    }
    
    private void initializeCommonSettings()
    {
        // Only three of the ten fields get values here, and the rest have no value in the row
        // until they are set later.
        ValueCollection vc = new ValueCollection();
        vc.put(ConnectTimeout, new IntegerPrimitive( DefaultValues.ConnectTimeout ));
        vc.put(IdleSessionTimeout, new IntegerPrimitive( DefaultValues.IdleSessionTimeout ));
        vc.put(IdlePingRate, new IntegerPrimitive( DefaultValues.IdlePingRate ));
        // This is the only row added, so getFirstRow in every setter refers to it.
        getCommonTable().addRow(vc);
    }
    
    public void setConnectTimeout( Integer value )
    {
        // A null argument leaves the current value in place, which for this field is still the
        // default unless it was set earlier.
        if (value != null)
        {
            try
            {
                getCommonTable().getFirstRow().SetIntegerValue( ConnectTimeout, value );
            }
            catch (Exception e)
            {
                // The failure is logged with the subclass name and swallowed, so callers cannot
                // tell that the value was not stored.
                _logger.warn("Unable to set Connect Timeout [module: {}] {}", getClass().getSimpleName(), e.getMessage());
            }
        }
    }
    
    public void setIdleSessionTimeout( Integer value )
    {
        if (value != null)
        {
            try
            {
                getCommonTable().getFirstRow().SetIntegerValue( IdleSessionTimeout, value );
            }
            catch (Exception e)
            {
                _logger.warn("Unable to set Idle Session Timeout [module: {}] {}", getClass().getSimpleName(), e.getMessage());
            }
        }
    }
    
    public void setIdlePingRate( Integer value )
    {
        if (value != null)
        {
            try
            {
                getCommonTable().getFirstRow().SetIntegerValue( IdlePingRate, value );   
            }
            catch (Exception e)
            {
                _logger.warn("Unable to set Idle Ping Rate [module: {}] {}", getClass().getSimpleName(), e.getMessage());
            }
        }
    }
    
    /**
     * DispatcherThreads is in the shape but is not seeded, so unlike the timeout setters this one
     * writes a field that had no value in the row before.
     */
    public void setDispatcherThreads( Integer value )
    {
    	if(value != null) {
    		try {
    			getCommonTable().getFirstRow().SetIntegerValue(DispatcherThreads, value);
    		} catch( Exception e ) {
    			_logger.warn("Unable to set DispatcherThreads [module: {}] {}", getClass().getSimpleName(), e.getMessage());
    		}
    	}
    }
    
    /**
     * Subclasses return the complete table collection, and the common table is available to them
     * for this through getCommonTable.
     */
    protected abstract ConfigurationTableCollection build();
}
