/*
 * Entity for the bitacora table, read through a single named query ordered by date, time and id.
 * Each entry keeps the moment in two columns, the acting user and terminal as optional links, a
 * free-text description, and a plain reference to another object by id and type name. Every field
 * shown in the table is marked not editable, and identity rests only on idbitacora.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

/**
 * Bitacora: audit entry written by Tools.guardarBitacora. identidad is the id of the object the
 * entry refers to and ctype the simple name of its class. The id is taken from the terminal's range
 * (BitacoraJpaController).
 */
@Entity
@Table(name = "bitacora")
@XmlRootElement
@NamedQueries({
    // Sorting by idbitacora last keeps entries with the same date and time in a stable order.
    @NamedQuery(name = "Bitacora.findAll", query = "SELECT b FROM Bitacora b ORDER BY b.fecha, b.hora, b.idbitacora")})
public class Bitacora implements Serializable {
    private static final long serialVersionUID = 1L;

    // There is no generator here, so idbitacora must be set before the entry is persisted.
    @Id
    @DisplayName(displayName = "id", edit = false)
    @Basic(optional = false)
    @Column(name = "idbitacora", nullable = false)
    private Integer idbitacora;

    // TemporalType.DATE keeps only the calendar day, so any time part of the Date is dropped when
    // stored.
    @DisplayName(displayName = "Fecha", edit = false)
    @Column(name = "fecha", nullable = true)
    @Temporal(TemporalType.DATE)
    private Date fecha;

    // TemporalType.TIME keeps only the time of day; the day itself lives in fecha.
    @DisplayName(displayName = "Hora", edit = false)
    @Column(name = "hora", nullable = true)
    @Temporal(TemporalType.TIME)
    private Date hora;

    // Optional link; an entry may be written with no user.
    @DisplayName(displayName = "Usuario", edit = false)
    @ManyToOne
    @JoinColumn(name = "idusuario", referencedColumnName = "idusuario", nullable = true)
    private Usuarios idusuario;

    @DisplayName(displayName = "Terminal", edit = false)
    @ManyToOne
    @JoinColumn(name = "idterminal", referencedColumnName = "idterminal", nullable = true)
    private Terminales idterminal;

    @DisplayName(displayName = "Descripción", edit = false)
    @Column(name = "descripcion", nullable = true, length = 250)
    private String descripcion;

    // A bare integer, not a relation, so the database does not check that the referenced object
    // exists.
    @Column(name = "identidad", nullable = true)
    private Integer identidad;

    @Column(name = "ctype", nullable = true, length = 50)
    private String ctype;

    public Bitacora() { }
    public Bitacora(Integer idbitacora) { this.idbitacora = idbitacora; }

    public Integer getIdbitacora() {return idbitacora;}
    public void setIdbitacora(Integer idbitacora) {this.idbitacora = idbitacora;}

    public Date getFecha() {return fecha;}
    public void setFecha(Date fecha) {this.fecha = fecha;}

    public Date getHora() {return hora;}
    public void setHora(Date hora) {this.hora = hora;}

    public Usuarios getUsuario() {return idusuario;}
    public void setUsuario(Usuarios usuario) {this.idusuario = usuario;}

    public Terminales getTerminal() {return idterminal;}
    public void setTerminal(Terminales terminal) {this.idterminal = terminal;}

    public String getDescripcion() {return descripcion;}
    public void setDescripcion(String descripcion) {this.descripcion = descripcion;}

    public Integer getIdEntidad() {return identidad;}
    public void setIdEntidad(Integer identidad) {this.identidad = identidad;}

    // ctype can be written but has no getter in this class.
    public void setType(String type) {this.ctype = type;}

    @Override
    public int hashCode() {
        // Entries without an id all hash to 0.
        return (idbitacora != null ? idbitacora.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Bitacora)) return false;
        Bitacora other = (Bitacora) object;
        // Two entries with null ids count as equal; a null id against a set id gives false;
        // otherwise the ids are compared, so id 7 equals any other entry with id 7.
        return (this.idbitacora != null || other.idbitacora == null) && (this.idbitacora == null || this.idbitacora.equals(other.idbitacora));
    }

    @Override
    public String toString() { return descripcion; }
}
