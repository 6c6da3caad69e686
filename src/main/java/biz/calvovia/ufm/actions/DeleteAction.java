/*
 * Deletes each file named by the DeleteObject once IO.buildStringArrayOfFiles has expanded its
 * filenames. Each deletion is reported to paClass and added to the shared fileCount. A failed
 * delete is logged as fatal. With onErrorFail set it ends the loop with code 8; otherwise the loop
 * continues and the finally block forces the result to 0.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.DeleteObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.objects.UFMException;

/**
 * This class handles the Delete action.
 *
 */
public class DeleteAction extends FMAction
{
   private DeleteObject ddo = null;

   public DeleteAction(DeleteObject ddo)
   {
      super(ddo.actionName);
      
      this.ddo = ddo;
   }
   
   @Override
   public int doWork()
   {
       int rc = 0;
       
       this.ddo.printValues();
       
       try
       {
          // The expanded list overwrites ddo.filenames, so the object keeps the expanded names
          // after this call.
          this.ddo.filenames = IO.buildStringArrayOfFiles(this.ddo.filenames);

          // The rc == 0 test stops the loop at the first failure, which only happens when
          // onErrorFail is true.
          for (int i = 0; i < this.ddo.filenames.length && rc == 0; i++)
          {
             try
             {
                IO.deleteFile(this.ddo.filenames[i]);
                // Runs only after IO.deleteFile returned without throwing, so paClass hears of
                // successful deletions only.
                this.ddo.paClass.handleDeletedWatchFoundFile();
                this.ddo.fileCount++;
             }
             catch (UFMException uex)
             {
                UFM.logger.fatal("UFMException: " + uex.getLocalizedMessage());
                if (uex.getCause() != null)
                {
                   UFM.logger.fatal(uex.getCause().toString());
                }
                if (this.ddo.onErrorFail)
                {
                   rc = 8;
                }
             }
          }
       }
       catch (UFMException uex)
       {
          UFM.logger.fatal("UFMException: " + uex.getLocalizedMessage());
          if (uex.getCause() != null)
          {
             UFM.logger.fatal(uex.getCause().toString());
          }
          // A failure while expanding the list deletes nothing and returns 8 unless the finally
          // block resets it.
          rc = 8;
       }
       finally
       {
          if (this.ddo.onErrorFail == false)
          {
             rc = 0;
          }
       }
       
       return rc;
   }

}
