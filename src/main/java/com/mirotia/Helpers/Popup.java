/*
 * Shows the app's alert dialogs as a support DialogFragment whose content is chosen by an integer
 * type. A caller creates one with newPopup, which stores the title, message, type and optional
 * button listeners before the framework calls onCreateDialog. That method restores type, title and
 * message from saved state when there is some, then switches on the type to fill an
 * AlertDialog.Builder. The message dialogs attach the caller's listeners to fixed button labels.
 * The state and advisory-type dialogs read lists and comma-separated selections from Globals and
 * show them as checkboxes. On Save they write a Hashtable from each listed key to its checked
 * state to a file, then call Globals.loadPreferences.
 */
package com.mirotia.Helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;

import com.generic.AndroidItems;
import com.generic.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class Popup extends DialogFragment
{
	private String msg = "";
	private String title = "";
	private int type;
	/**
	 * These are the type codes for the switch in onCreateDialog; no code is 0.
	 */
	public static final int DIALOG_MULTIPLE_CHOICE_STATES=1;
	public static final int DIALOG_MULTIPLE_CHOICE_ADVTYPES=2;
	public static final int DIALOG_MULTIPLE_CHOICE_MAP_LAYERS=3;
	public static final int DIALOG_GOOG_PLAY_SERV=10;
	public static final int DIALOG_EULA=11;
	public static final int DIALOG_NOT_DRIVING=13;
	public static final int DIALOG_REGULAR=-1;
	public static final int DIALOG_ERROR=99;
	/**
	 * Only the EULA, not-driving, Play services and error dialogs use these listeners, and the
	 * error dialog uses only posClick.
	 */
	private DialogInterface.OnClickListener posClick = null;
	private DialogInterface.OnClickListener negClick = null;
	/**
	 * Sets all five values on a new instance; they must be in place before the fragment is shown,
	 * because onCreateDialog reads them at that point.
	 */
	public static Popup newPopup(String inTitle, String inMsg, int inType, DialogInterface.OnClickListener inPosClick, DialogInterface.OnClickListener inNegClick)
	{
		Popup p = new Popup();
		p.setTitle(inTitle);
		p.setMsg(inMsg);
		p.setType(inType);
		p.setPosClick(inPosClick);
		p.setNegClick(inNegClick);
		return p;
	}

	/**
	 * Behaves like the five-argument form with both listeners null; on the dialogs that use them,
	 * a button with a null listener only closes the dialog.
	 */
	public static Popup newPopup(String inTitle, String inMsg, int inType)
	{
		Popup p = new Popup();
		p.setTitle(inTitle);
		p.setMsg(inMsg);
		p.setType(inType);
		p.setPosClick(null);
		p.setNegClick(null);
		return p;
	}
	/**
	 * onCreateDialog reads back the same three keys written here; renaming a key on one side only
	 * would restore 0 or null instead of the saved value.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putString("title", title);
		outState.putString("msg", msg);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A dialog rebuilt by the system (after a rotation, say) gets back its type, title and
		// message; listeners passed by the caller are not kept.
		if (savedInstanceState != null)
		{
			// getInt yields 0 when the key is absent, which sends the switch below to its default
			// branch.
			type = savedInstanceState.getInt("type");
			title = savedInstanceState.getString("title");
			msg = savedInstanceState.getString("msg");
		}
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch(type)
		{
			case DIALOG_EULA:
			{
		    	builder.setTitle(title)
			           .setMessage(msg)
			           .setPositiveButton("I agree forever", posClick)
			           .setNegativeButton("I do not agree", negClick)
			           .setCancelable(false);
				// The fragment's own flag is set as well, because DialogFragment applies its
				// cancelable setting to the dialog it shows, overriding the builder's.
				setCancelable(false);
				break;
			}
			case DIALOG_NOT_DRIVING:
			{
		    	builder.setTitle(title)
				       .setMessage(msg)
				       .setPositiveButton("OK", posClick)
				       .setNegativeButton("Cancel", negClick)
			           .setCancelable(false);
				break;
			}
            case DIALOG_MULTIPLE_CHOICE_STATES:
            {
                 // Row g shows STATES_LIST[g]'s op_text, or its abbreviation when op_text is
                 // empty. For example, an entry with empty text and abbreviation "AB" is listed as
                 // "AB".
                 String[] states = new String[Globals.STATES_LIST.length];
                 Globals.logIt("STATES", "HAS "+String.valueOf(Globals.STATES_LIST.length)+" VALS");
                 if(Globals.STATES_LIST.length == 0)
                 {
                     states = new String[0];
                 }
                 else
                 {
                     for(int g=0;g<Globals.STATES_LIST.length;g++)
                     {
                         states[g] = (Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase("") ? Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr() : Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_text());
                     }
                 }
                 String statesSel = Globals.STATE_PREF;
                 // STATE_PREF holds abbreviations separated by commas; splitting an empty string
                 // gives a one-element list holding "".
                 ArrayList<String> alStates = new ArrayList<String>(Arrays.asList(statesSel.split(",")));
                 final boolean[] stateChoices = new boolean[states.length];
                 // With a saved selection, each row's label is matched, ignoring case, against
                 // op_text or abbreviation to find its entry. The row is checked when that entry's
                 // abbreviation appears in the list. For example, STATE_PREF "AB,CD" checks the
                 // rows whose abbreviation is AB or CD and clears the rest.
                 if(!statesSel.equalsIgnoreCase(""))
                 {
                     String checkID = "";
                     for(int i=0;i<states.length;i++)
                     {
                         Globals.logIt("NEXT IN LIST STATE:", "NAME "+states[i]);
                         for(int j = 0; j < Globals.STATES_LIST.length; j++)
                         {
                             if(Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase(states[i]) ||
                                Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(states[i]))
                             {
                                 checkID = Globals.STATES_LIST[j].getGetStateDefaultsXMLDoc_abbr(); //setting id to abbreviation
                                 Globals.logIt("CHECK THIS STATE", "ID "+checkID);
                                 break;
                             }
                         }
                         stateChoices[i] = alStates.contains(checkID);
                     }
                 }
                 else // nothing selected yet, so just check all
                 {
                	 for(int i=0;i<states.length;i++)
                     {
                		 stateChoices[i] = true;
                     }
            	 }
                 // The per-click listener does nothing; the ListView records checked positions
                 // itself, and Save reads them from there.
                 builder.setIcon(AndroidItems.getICRefreshIcon())
                        .setTitle("Location Preferences")
                        .setMultiChoiceItems(states, stateChoices, new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton, final boolean isChecked)
                            {
                            }
                        })
                        .setPositiveButton("Save", new DialogInterface.OnClickListener()
                        {
                        	public void onClick(DialogInterface dialog, int whichButton)
                        	{
                        		// start with every listed state unselected, then mark the checked ones
                        		Hashtable<String, Boolean> tmpStates = new Hashtable<String, Boolean>();
                        		// Writing false for each matched row means unchecked states are
                        		// stored explicitly rather than left out of the saved map.
                        		for(int i=0;i<((AlertDialog)dialog).getListView().getAdapter().getCount();i++)
                        		{
                        			String keyState = ((AlertDialog)dialog).getListView().getAdapter().getItem(i).toString();
                        	        for(int y = 0; y < Globals.STATES_LIST.length ; y++)
                        	        {
                        	            // the list item may show either the state's text or its abbreviation; the abbreviation is the key
                        	            if(Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase(keyState) ||
                        	               Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(keyState))
                        	            {
                        	            	tmpStates.put(Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_abbr(), false);
                        	                break;
                        	            }
                        	        }
                        		}
                                // The array can hold entries whose value is false for rows that
                                // were unchecked, so only positions valued true are marked. This
                                // second pass overwrites the earlier false under the same
                                // abbreviation key.
                                SparseBooleanArray checked = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
                                String selections="";
                                for(int i=0;i<checked.size();i++)
                                {
                                	if(checked.valueAt(i))
                                	{
                                		String item = ((AlertDialog)dialog).getListView().getAdapter().getItem(checked.keyAt(i)).toString();
                                        for(int y = 0; y < Globals.STATES_LIST.length ; y++)
                                        {
                                            if(Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_op_text().equalsIgnoreCase(item) ||
                                               Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(item))
                                            {
                                		        tmpStates.put(Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_abbr(), true);
                            					if(selections.equalsIgnoreCase(""))
                            					{
                            						selections = Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_abbr();
                            					}
                            					else
                            					{
                            						selections += ","+Globals.STATES_LIST[y].getGetStateDefaultsXMLDoc_abbr();
                            					}
                                                break;
                                            }
                                        }
                                	}
                                }
                                if(checked.size()==0)
                                {
                                }
                                // The map goes to the states file first, and preferences are
                                // reloaded afterwards using the application context.
                                Globals.saveObjectToFile(getActivity(), tmpStates, Globals.PREF_STATES_HASH_SAVE_FILE);
                                Globals.loadPreferences(getActivity().getApplicationContext());
                        	}
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                        	// Cancel stores nothing; the dialog simply closes.
                        	public void onClick(DialogInterface dialog, int whichButton)
                        	{
                        	}
                        });
                break;
      
            }
            case DIALOG_MULTIPLE_CHOICE_ADVTYPES:
            {
            	// only offer advisory types that belong to the preferred states
            	ArrayList<String> statePrefChecker = new ArrayList<String>(Arrays.asList(Globals.STATE_PREF.split(",")));
        		ArrayList<String> advTypeAL = new ArrayList<String>();
        		for(int f=0;f<Globals.ADV_TYPES.length;f++)
            	{
        			if(statePrefChecker.contains(Globals.ADV_TYPES[f].GetStateOptionsXMLDoc_op_type))
        			{
            			advTypeAL.add(Globals.ADV_TYPES[f].getGetStateOptionsXMLDoc_op_text());
        			}
                }
                // After filtering, row i no longer lines up with ADV_TYPES[i], so every later step
                // finds the entry again by matching op_text.
                String[] advTypes = advTypeAL.toArray(new String[0]);
                String advTypeSel = Globals.ADV_TYPES_PREF;
                // ADV_TYPES_PREF holds op_value ids separated by commas, not the labels shown in
                // the list.
                ArrayList<String> alAdvTypes = new ArrayList<String>(Arrays.asList(advTypeSel.split(",")));
                final boolean[] advTypeChoices = new boolean[advTypes.length];
                if(!advTypeSel.equalsIgnoreCase(""))
                {
                    String checkID = "";
                    // Each label is matched, ignoring case, to the first ADV_TYPES entry with
                    // equal op_text. The row is checked when that entry's op_value is in the saved
                    // list; for example, a saved "3,7" checks the rows whose values are 3 or 7.
                    for(int i=0;i<advTypes.length;i++)
                    {
                        Globals.logIt("NEXT IN LIST ADV:", "NAME "+advTypes[i]);
                        for(int j = 0; j < Globals.ADV_TYPES.length; j++)
                        {
                            if(Globals.ADV_TYPES[j].getGetStateOptionsXMLDoc_op_text().equalsIgnoreCase(advTypes[i]))
                            {
                                checkID = Globals.ADV_TYPES[j].getGetStateOptionsXMLDoc_op_value();
                                Globals.logIt("CHECK THIS ADV", "ID "+checkID);
                                break;
                            }
                        }
                        advTypeChoices[i] = alAdvTypes.contains(checkID);
                    }
                }
                else // nothing selected yet, so just check all
                {
               	 for(int i=0;i<advTypes.length;i++)
                    {
                    	advTypeChoices[i] = true;
                    }
            	}

                builder.setIcon(AndroidItems.getICRefreshIcon())
                       .setTitle("Advisory Type Preferences")
                       .setMultiChoiceItems(advTypes, advTypeChoices, new DialogInterface.OnMultiChoiceClickListener() {
                           public void onClick(DialogInterface dialog, final int whichButton, final boolean isChecked)
                           {
                           }
                       })
                       .setPositiveButton("Save", new DialogInterface.OnClickListener()
                       {
                       	public void onClick(DialogInterface dialog, int whichButton)
                       	{
                       		// start with every listed advisory type unselected, then mark the checked ones
                       		Hashtable<String, Boolean> tmpAdvTypes = new Hashtable<String, Boolean>();

                       		// Keys are op_value ids. Since each label search stops at its first
                       		// match, two types with the same label store only the first one's id.
                       		for(int i=0;i<((AlertDialog)dialog).getListView().getAdapter().getCount();i++)
                       		{
                       			String keyAdvType = ((AlertDialog)dialog).getListView().getAdapter().getItem(i).toString();
                       	        for(int y = 0; y < Globals.ADV_TYPES.length; y++)
                       	        {
                       	            if(Globals.ADV_TYPES[y].getGetStateOptionsXMLDoc_op_text().equalsIgnoreCase(keyAdvType))
                       	            {
                       	                tmpAdvTypes.put(Globals.ADV_TYPES[y].getGetStateOptionsXMLDoc_op_value(), false);
                       	                break;
                       	            }
                       	        }
                       		}

                       		String selections="";
                            // This uses the same two-pass scheme as the states dialog: listed ids
                            // start as false, and checked rows turn theirs to true.
                            SparseBooleanArray checked = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
                            for(int i=0;i<checked.size();i++)
                            {
                            	if(checked.valueAt(i))
                            	{
                            		String item = ((AlertDialog)dialog).getListView().getAdapter().getItem(checked.keyAt(i)).toString();
                                    for(int y = 0; y < Globals.ADV_TYPES.length; y++)
                                    {
                                        if(Globals.ADV_TYPES[y].getGetStateOptionsXMLDoc_op_text().equalsIgnoreCase(item))
                                        {
                                			tmpAdvTypes.put(Globals.ADV_TYPES[y].getGetStateOptionsXMLDoc_op_value(), true);

                                			if(selections.equalsIgnoreCase(""))
                                            {
                                            	selections = Globals.ADV_TYPES[y].getGetStateOptionsXMLDoc_op_value();
                                            }
                                            else
                                            {
                                            	selections += ","+Globals.ADV_TYPES[y].getGetStateOptionsXMLDoc_op_value();
                                            }
                                            break;
                                        }
                                    }
                            	}
                            }
                            if(checked.size()==0)
                            {
                            }
                            // The map is written to the advisory-type file, which is separate from
                            // the states file, before preferences are reloaded.
                            Globals.saveObjectToFile(getActivity(), tmpAdvTypes, Globals.PREF_ADV_TYPE_HASH_SAVE_FILE);
                            Globals.loadPreferences(getActivity().getApplicationContext());
                       	}
                       })
                       .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                       {
                       	public void onClick(DialogInterface dialog, int whichButton)
                       	{
                       	}
                       });
                break;
            }
            case DIALOG_MULTIPLE_CHOICE_MAP_LAYERS:
            {
                // Rows are the layers' menu titles, and the new boolean array starts every box
                // unchecked.
                String[] layerList = new String[Globals.mapLayers.length];
                for(int b=0;b<Globals.mapLayers.length;b++)
                {
                	layerList[b] = Globals.mapLayers[b].getMenuTitle();
                }
                builder.setIcon(AndroidItems.getICRefreshIcon())
                       .setTitle("Map Layers")
                       .setMultiChoiceItems(layerList, new boolean[layerList.length], new DialogInterface.OnMultiChoiceClickListener() {
                           public void onClick(DialogInterface dialog, final int whichButton, final boolean isChecked)
                           {
                           }
                       })
                       .setPositiveButton("Save", new DialogInterface.OnClickListener()
                       {
                       	public void onClick(DialogInterface dialog, int whichButton)
                       	{
                       	}
                       })
                       .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                       {
                       	public void onClick(DialogInterface dialog, int whichButton)
                       	{
                       	}
                       });
                break;
            }
            case DIALOG_GOOG_PLAY_SERV:
            {
		    	// Download and Cancel run the caller's listeners, and the dialog is built
		    	// non-cancelable like the EULA case, but without the fragment-level flag.
		    	builder.setTitle(title)
		    		   .setMessage(msg)
			           .setPositiveButton("Download", posClick)
			           .setNegativeButton("Cancel", negClick)
			           .setCancelable(false);
            	break;
            }
            case DIALOG_ERROR:
            {
                // Only a positive button is added, wired to posClick; negClick is not used here.
                builder.setTitle(title)
                       .setMessage(msg)
                       .setPositiveButton("OK", posClick)
                       .setCancelable(false);
            	break;
            }
			case DIALOG_REGULAR:
			{
		    	// posClick and negClick are ignored here; OK has its own listener with an empty
		    	// body, so pressing it only closes the dialog.
		    	builder.setMessage(msg)
		    		   .setTitle(title)
			           .setPositiveButton("OK", new DialogInterface.OnClickListener()
			           {
			        	   public void onClick(DialogInterface dialog, int id)
			        	   {
			        		// User clicked OK button; nothing to do here
			        	   }
			           });
				break;
			}
			default:
			{
				// Unknown types, including an unset 0, get a builder with no title, message or
				// buttons.
				break;
			}
		}
		// The dialog is built from whatever the chosen branch configured; DialogFragment then
		// shows and dismisses it.
		return builder.create();
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	/**
	 * The type is read only in onCreateDialog, so changing it afterwards does not alter a dialog
	 * that has already been created.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public DialogInterface.OnClickListener getPosClick() {
		return posClick;
	}

	/**
	 * The listener is attached to the button when onCreateDialog runs, so setting it after the
	 * dialog is built leaves that button unchanged.
	 */
	public void setPosClick(DialogInterface.OnClickListener posClick) {
		this.posClick = posClick;
	}

	public DialogInterface.OnClickListener getNegClick() {
		return negClick;
	}

	public void setNegClick(DialogInterface.OnClickListener negClick) {
		this.negClick = negClick;
	}

}
