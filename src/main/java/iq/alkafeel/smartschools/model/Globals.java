/*
 * Process-wide static state for the current person: their id, code and type, plus the id, m_date
 * and app state of that person's last Tpy or Spy record, along with the server base URLs.
 * setGlobals(Context) picks the person: first the one whose id was last stored in preferences,
 * otherwise the first in the database list. setGlobals(Context, Person) then fills the fields from
 * that person and their record. None of these fields are persisted here, so they last only as long
 * as the process.
 */
package iq.alkafeel.smartschools.model;

import android.content.Context;

import iq.alkafeel.smartschools.student.model.ObservableValue;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

public class Globals {
    /**
     * SharedSession reads and writes these same keys in the same preferences file, so both classes
     * agree on the last person.
     */
    public static final String LAST_PERSON_ID="lst_prs_id";
    public static final String LAST_PERSON_CODE="lst_prs_code";
    public static final String LAST_PERSON_TYPE="lst_prs_type";

    public static final String url = "https://school.example/";
    /**
     * This is built by appending to url, so changing url moves both.
     */
    public static final String api=url+"mobile/";
    public static int yearid=0;
    public static final String teacherimageprefix="https://school.example/static/uploads/teaching_staff/";
    public static int personId=0;
    /**
     * This holds the id of whichever record setGlobals loaded: a Tpy for type 2, otherwise a Spy.
     * It is 0 when none was found.
     */
    public static int tpyId=0;
    public static String m_date="0";
    public static int appState=1;
    public static String code=null;
    public static int type=2;

    public static boolean logged=false;
    public static ObservableValue<LoginResponse> loginResponseObservableValue;
    public static void setGlobals(Context context){
        // If the key is absent the id is 0; that case, and an id with no matching Person, both
        // fall back to the first person in the list.
        personId=context.getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE).getInt(LAST_PERSON_ID,0);
        DataBase db=DataBase.getInstance(context);
        if(personId>0){
            Person p=db.getPerson(personId);
            if(p==null){
                initFromPersonList(context);
            }else{
                setGlobals(context,p);
            }
        }else{
            initFromPersonList(context);
        }

    }

    private static void initFromPersonList(Context context) {
        List<Person> persons=DataBase.getInstance(context).getPersons(false);

        // With no persons stored, every global keeps its previous value, including logged.
        if(persons.size()>0){
            setGlobals(context,persons.get(0));
        }
    }

    public static boolean setGlobals(Context context, Person p){
        if(p!=null){
            logged=true;
            type=p.getType();
            personId=p.getId();
            code=p.getCode();
            // Type 2 reads the last Tpy record and any other type reads the last Spy record; both
            // branches fill the same three globals.
            if(p.getType()==2){
                Tpy tp=DataBase.getInstance(context).getLastTpyByPersonId(p.getId());
                if(tp!=null){
                    tpyId=tp.getId();
                    m_date=tp.getM_date();
                    appState=tp.getAppState();
                }else{
                    // Without a record, both branches reset to id 0, m_date "0" and appState 3.
                    tpyId=0;
                    m_date="0";
                    appState=3;
                }
            }else{
                Spy sp=DataBase.getInstance(context).getLastSpyByPersonId(p.getId());
                if(sp!=null){
                    tpyId=sp.getId();
                    m_date=sp.getM_date();
                    appState=sp.getAppState();
                }else{
                    tpyId=0;
                    m_date="0";
                    appState=3;
                }
            }
            return true;
        }
        // A null person leaves every global unchanged.
        return false;
    }



}
