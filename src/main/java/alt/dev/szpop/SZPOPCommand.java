/*
 * Base of the POP3 commands and their registry: a static block instantiates each listed class once
 * and keys it by name(), and commandWithName looks a command up for a session. Each subclass's
 * execute first calls this class's execute to check the session state. A rejected state gets a
 * bare -ERR from here, after which the subclasses shown still return true.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZLog;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class SZPOPCommand
{
  private static final Class CommandClasses[] = new Class[] 
  {
    SZPOPCapa.class,
    SZPOPStls.class, 
    SZPOPUser.class, 
    SZPOPPass.class, 
    SZPOPStat.class, 
    SZPOPList.class, 
    SZPOPUidl.class, 
    SZPOPRset.class, 
    SZPOPDele.class, 
    SZPOPNoop.class, 
    SZPOPRetr.class, 
    SZPOPTop.class, 
    SZPOPQuit.class, 
    SZPOPUnknown.class 
  };
  
  static final String Ok = "+OK ";
  static final String Error = "-ERR ";
  
  /**
   * Declared before the static block, so it is already set when the block fills it.
   */
  private static final Map _commands = new HashMap();

  static
  {
    Map commands = commands();
    int count = CommandClasses.length;

    for (int ii = 0; ii < count; ii++)
    {
      Class clazz = CommandClasses[ii];

      try
      {
        SZPOPCommand command = (SZPOPCommand)clazz.newInstance();

        // A later class with the same name replaces the earlier one; a class that cannot be
        // instantiated is logged and left out.
        if (null != commands.put(command.name(), command))
        {
          SZLog.warning("SZPOPCommand: duplicate command '" + command.name() + "'.");
        }
      }
      catch (Exception ex)
      {
        SZLog.warning(ex);
      }
    }
  }
    
  private static Map commands()
  {
    return _commands;
  }

  static SZPOPCommand commandWithName(String name)
  {
    if (null != name)
    {
      Map commands = commands();
      // Lookup is case-insensitive against the upper-case keys: "capa" finds CAPA, and any
      // unmatched name gets the unknown-command entry.
      SZPOPCommand command = (SZPOPCommand)commands.get(name.toUpperCase());
      
      if (null == command)
      {
        command = (SZPOPCommand)commands.get(SZPOPUnknown.Name);
      }
      return command;
    }
    throw new IllegalArgumentException("SZPOPCommand.commandWithName: null name.");
  }
  
  static Collection commandNames()
  {
    Collection names = new ArrayList(commands().keySet());
    
    names.remove(SZPOPUnknown.Name);
    
    return names;
  }
  
  abstract String name();
  abstract int state();
  
  boolean execute(SZPOPSession session, PrintWriter writer, List arguments)
  {
    if (null != session)
    {
      if (null != writer)
      {
        if (session.state() >= state())
        {
          return true;
        }
        writer.println(Error);
      }
      else
      {
        throw new IllegalArgumentException("SZPOPCommand.execute: null writer.");
      }
    }
    else
    {
      throw new IllegalArgumentException("SZPOPCommand.execute: null session.");
    }
    return false;
  }
  
  public String toString()
  {
    return name();
  }
}
